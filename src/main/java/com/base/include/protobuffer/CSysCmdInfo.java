/*
 * Holds one command-line record (result code, originating and target business and user IDs,
 * status, command text, creation time) and tracks which fields are present with one bit each in a
 * 64-bit mask. Setters store a value and set its bit, and the copy constructor, operator and Merge
 * copy only the fields whose bit is set in the source. serialize writes a field count, the mask, a
 * 4-byte length slot and then only the present fields in fixed order, and afterwards fills in the
 * length. unserialize reads the same layout and uses the stored length to skip any bytes it did
 * not consume.
 */
package com.base.include.protobuffer;

import com.base.msfoundation.IProtoBufferIntf;
import com.base.msfoundation.MSProtoBuffer;

//CSysCmdInfo命令行信息
public class CSysCmdInfo extends IProtoBufferIntf{
	/***********************************************************/
	public static final int MF_COUNT = 8;	//成员数量
		
	/**
	 * Each MV_ constant is a single bit whose position matches the field's index in the serialize
	 * and unserialize order; the all-ones value is used by Setnull to build an inverse mask.
	 */
	public static final long MV_ALL_MASK = 0xFFFFFFFFFFFFFFFFL;
	public static final long MV_DONECODE = 0x0000000000000001L;
	public static final long MV_OPBUSIID = 0x0000000000000002L;
	public static final long MV_OPUSERID = 0x0000000000000004L;
	public static final long MV_DSTBUSIID = 0x0000000000000008L;
	public static final long MV_DSTUSERID = 0x0000000000000010L;
	public static final long MV_STATUS = 0x0000000000000020L;
	public static final long MV_CMDINFO = 0x0000000000000040L;
	public static final long MV_CREATETIME = 0x0000000000000080L;
	
                
	/**
	 * A set bit means the field is present; bits are cleared only by _Resetall or Setnull, and a
	 * field whose bit is clear still holds whatever value it had.
	 */
	private long m_ullMask;                  //存储变量域mask

	private int m_DoneCode;       //处理结果：>0为业务返回码；=0处理成功，<0处理失败
	private int m_OpBusiId;       //所属发起命令的业务ID
	private int m_OpUserId;       //所属发起命令的用户或区服ID
	private int m_DstBusiId;       //所属操作命令的业务ID
	private int m_DstUserId;       //所属操作命令的用户或区服ID
	private int m_Status;        //参考REQSTATUS
	private String m_CmdInfo;        //命令行内容
	private long m_CreateTime;    //创建时间(系统毫秒UTC)
	
	/***********************************************************/
	
	//构造
	public CSysCmdInfo()
	{
		_Resetall();
	}

	//拷贝构造
	public CSysCmdInfo(CSysCmdInfo value)
	{
		// This constructor does not chain to the default one, so it calls _Resetall itself to give
		// absent fields their defaults before copying the present ones.
		_Resetall();

		if (!value.Isnull(MV_DONECODE)) SetDoneCode(value.m_DoneCode);
		if (!value.Isnull(MV_OPBUSIID)) SetOpBusiId(value.m_OpBusiId);
		if (!value.Isnull(MV_OPUSERID)) SetOpUserId(value.m_OpUserId);
		if (!value.Isnull(MV_DSTBUSIID)) SetDstBusiId(value.m_DstBusiId);
		if (!value.Isnull(MV_DSTUSERID)) SetDstUserId(value.m_DstUserId);
		if (!value.Isnull(MV_STATUS)) SetStatus(value.m_Status);
		if (!value.Isnull(MV_CMDINFO)) SetCmdInfo(value.m_CmdInfo);
		if (!value.Isnull(MV_CREATETIME)) SetCreateTime(value.m_CreateTime);
	}

	//赋值运算
	public CSysCmdInfo operator(CSysCmdInfo value)
	{
		// Because everything is reset first, fields absent in value end up unset here, unlike
		// Merge.
		_Resetall();

		if (!value.Isnull(MV_DONECODE)) SetDoneCode(value.m_DoneCode);
		if (!value.Isnull(MV_OPBUSIID)) SetOpBusiId(value.m_OpBusiId);
		if (!value.Isnull(MV_OPUSERID)) SetOpUserId(value.m_OpUserId);
		if (!value.Isnull(MV_DSTBUSIID)) SetDstBusiId(value.m_DstBusiId);
		if (!value.Isnull(MV_DSTUSERID)) SetDstUserId(value.m_DstUserId);
		if (!value.Isnull(MV_STATUS)) SetStatus(value.m_Status);
		if (!value.Isnull(MV_CMDINFO)) SetCmdInfo(value.m_CmdInfo);
		if (!value.Isnull(MV_CREATETIME)) SetCreateTime(value.m_CreateTime);

		return this;
	}

	//合并值
	public CSysCmdInfo Merge(CSysCmdInfo value)
	{
		// Only fields present in value overwrite this object; fields absent in value keep their
		// current value and bit.
		if (!value.Isnull(MV_DONECODE)) SetDoneCode(value.m_DoneCode);
		if (!value.Isnull(MV_OPBUSIID)) SetOpBusiId(value.m_OpBusiId);
		if (!value.Isnull(MV_OPUSERID)) SetOpUserId(value.m_OpUserId);
		if (!value.Isnull(MV_DSTBUSIID)) SetDstBusiId(value.m_DstBusiId);
		if (!value.Isnull(MV_DSTUSERID)) SetDstUserId(value.m_DstUserId);
		if (!value.Isnull(MV_STATUS)) SetStatus(value.m_Status);
		if (!value.Isnull(MV_CMDINFO)) SetCmdInfo(value.m_CmdInfo);
		if (!value.Isnull(MV_CREATETIME)) SetCreateTime(value.m_CreateTime);

		return this;
	}
	
	/***********************************************************/
	//属性操作函数

	//处理结果：>0为业务返回码；=0处理成功，<0处理失败
	public void SetDoneCode(int value)
	{
		m_DoneCode = value;
		m_ullMask |= MV_DONECODE;
	}
	public int GetDoneCode()
	{
		return m_DoneCode;
	}
		
	//所属发起命令的业务ID
	public void SetOpBusiId(int value)
	{
		m_OpBusiId = value;
		m_ullMask |= MV_OPBUSIID;
	}
	public int GetOpBusiId()
	{
		return m_OpBusiId;
	}
		
	//所属发起命令的用户或区服ID
	public void SetOpUserId(int value)
	{
		m_OpUserId = value;
		m_ullMask |= MV_OPUSERID;
	}
	public int GetOpUserId()
	{
		return m_OpUserId;
	}

	//所属操作命令的业务ID
	public void SetDstBusiId(int value)
	{
		m_DstBusiId = value;
		m_ullMask |= MV_DSTBUSIID;
	}
	public int GetDstBusiId()
	{
		return m_DstBusiId;
	}
		
	//所属操作命令的用户或区服ID
	public void SetDstUserId(int value)
	{
		m_DstUserId = value;
		m_ullMask |= MV_DSTUSERID;
	}
	public int GetDstUserId()
	{
		return m_DstUserId;
	}
	//状态
	public void SetStatus(int value)
	{
		m_Status = value;
		m_ullMask |= MV_STATUS;
	}
	public int GetStatus()
	{
		return m_Status;
	}
	//命令行内容
	public void SetCmdInfo(String value)
	{
		m_CmdInfo = value;
		m_ullMask |= MV_CMDINFO;
	}
	public String GetCmdInfo()
	{
		return m_CmdInfo;
	}
	//创建时间：UTC
	public void SetCreateTime(long value)
	{
		m_CreateTime = value;
		m_ullMask |= MV_CREATETIME;
	}
	public long GetCreateTime() { return m_CreateTime; } 
		
	/***********************************************************/
	//定制函数

	public void _Resetall()
	{
		// Clearing the mask makes every field absent, whatever default value the field holds.
		m_ullMask = 0l;
		
		m_DoneCode = 0;
		m_OpBusiId = 0;
		m_OpUserId = 0;
		m_DstBusiId = 0;
		m_DstUserId = 0;
		m_Status = 0;
		m_CmdInfo = "";
		// The creation time defaults to the current clock, but its bit stays clear, so it is only
		// written if SetCreateTime is called.
		m_CreateTime = System.currentTimeMillis();
		
	}
	
	public long _Getmask()
	{
		return m_ullMask;
	}
	
	public void Setnull(long mask)
	{
		// XOR with all ones inverts mask and the AND then clears just those bits; for example
		// Setnull(MV_STATUS) clears 0x20 and leaves the stored status value in place.
		m_ullMask &= (MV_ALL_MASK ^ mask);
	}
	
	public boolean Isnull(long mask)
	{
		// When mask has several bits, this returns true only if all of them are clear.
		return (m_ullMask & mask) == 0;
	}
  
	/***********************************************************/
	//序列化
	@Override
	public void serialize(MSProtoBuffer buffer)
	{
		//域数量
		byte bFCount = (byte) MF_COUNT;
		// Wire layout: 1 byte field count, 8 byte mask, 4 byte length, then the present fields.
		buffer.writeByte(bFCount);
		//变量域mask置回，使用者回塞
		buffer.writeLong(m_ullMask);
		//变量域写入长度
		int lOffsetB = buffer.tell();
		// lOffsetB marks the length slot, so the length counts its own 4 bytes; with only DoneCode
		// and Status set it is 4+4+4 = 12.
		int lOffsetE;
		//变量域写入长度,占用4个字节
		buffer.writeInt(0);
		
		// 只写变量域的属性
		if( (m_ullMask & MV_DONECODE)>0 )
		{
			// Comparing with >0 is enough because every field bit sits far below the sign bit.
			buffer.writeInt(m_DoneCode);
		}
		if( (m_ullMask & MV_OPBUSIID)>0 )
		{
			buffer.writeInt(m_OpBusiId);
		}
		if( (m_ullMask & MV_OPUSERID)>0 )
		{
			buffer.writeInt(m_OpUserId);
		}
		if( (m_ullMask & MV_DSTBUSIID)>0 )
		{
			buffer.writeInt(m_DstBusiId);
		}
		if( (m_ullMask & MV_DSTUSERID)>0 )
		{
			buffer.writeInt(m_DstUserId);
		}
		if( (m_ullMask & MV_STATUS)>0 )
		{
			buffer.writeInt(m_Status);
		}
		if( (m_ullMask & MV_CMDINFO)>0 )
			buffer.writeString(m_CmdInfo, false);
		if( (m_ullMask & MV_CREATETIME)>0 )
		{
			buffer.writeLong(m_CreateTime);
		}

		// The length is patched into the already written bytes at lOffsetB once the end position
		// is known.
		lOffsetE = buffer.tell();
		
		// 在偏移(位置)lOffsetB中写入数据(不能超过4个字节，接收端不做校验注意)
		MSProtoBuffer.writeInt( buffer.getData(), lOffsetB, (lOffsetE - lOffsetB) );// 写入(内容)长度
	}

	//反序列化
	@Override
	public void unserialize(MSProtoBuffer buffer)
	{
		//域数量
		byte bFCount = buffer.readByte();
		//变量域mask置回，使用者回塞
		long varmask =buffer.readLong();
		int ucFCount = (int)bFCount;
		
		//变量域长度
		int lOffsetB = buffer.tell();
		// Fields whose bits are clear in the incoming mask are not reset and keep their previous
		// values in this object.
		int lOffset = buffer.readInt();
		
		// Only the low 8 bits are kept, one per known field, so any higher bits from the writer
		// are dropped.
		m_ullMask = (varmask & 0x000000FF);

		// 读变量域的属性
		int nMaxCount = ucFCount>MF_COUNT ? MF_COUNT : ucFCount;
		for(int nCount=0;nCount<nMaxCount;nCount++)
		{
			// The loop index selects the field in the same order serialize writes them.
			switch( nCount )
			{
			case 0://m_DoneCode
				if( (m_ullMask & MV_DONECODE)>0 )
				{
					m_DoneCode = buffer.readInt();
				}
				break;
			case 1://m_OpBusiId
				if( (m_ullMask & MV_OPBUSIID)>0 )
				{
					m_OpBusiId = buffer.readInt();
				}
				break;
			case 2://m_OpUserId
				if( (m_ullMask & MV_OPUSERID)>0 )
				{
					m_OpUserId = buffer.readInt();
				}
				break;
			case 3://m_DstBusiId
				if( (m_ullMask & MV_DSTBUSIID)>0 )
				{
					m_DstBusiId = buffer.readInt();
				}
				break;
			case 4://m_DstUserId
				if( (m_ullMask & MV_DSTUSERID)>0 )
				{
					m_DstUserId = buffer.readInt();
				}
				break;
			case 5://m_Status
				if( (m_ullMask & MV_STATUS)>0 )
				{
					m_Status = buffer.readInt();
				}
				break;
			case 6://m_CmdInfo
				if( (m_ullMask & MV_CMDINFO)>0 )
					m_CmdInfo = buffer.readString(false);
				break;
			case 7://m_CreateTime
				if( (m_ullMask & MV_CREATETIME)>0 )
				{
					m_CreateTime = buffer.readLong();
				}
				break;
			}
		}

		// The difference is the number of unread bytes inside the declared length; for a declared
		// 20 bytes of which 12 were consumed, the seek skips 8.
		int _offset = lOffset - (buffer.tell()-lOffsetB);
		if ( _offset < 0 ) {
			// The exception built here is caught locally, so nothing reaches the caller and the
			// seek below still runs.
			try {
				String str = new String("CSysCmdInfo unserialize Error");
				throw new Exception(str);
			} catch (Exception e) {
			
			}
		}
		buffer.seek( buffer.tell() + _offset );
	}
	
}
