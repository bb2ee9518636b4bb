/*
 * Holds one user record as eleven optional fields plus a 64-bit presence mask, and converts it to
 * and from an MSProtoBuffer. Each setter stores a value and sets that field's mask bit. isnull and
 * setnull read and clear bits, and the copy constructor and merge move only fields whose bit is
 * set. serialize writes a field count, the mask, a length slot and then the present fields in bit
 * order. unserialize reads the same layout, keeps only the eleven known mask bits, reads the first
 * min(count, 11) fields and seeks past any bytes left within the declared length.
 */
package com.base.include.protobuffer;

import com.base.msfoundation.IProtoBufferIntf;
import com.base.msfoundation.MSProtoBuffer;

//*****************************************************
//Proto
//message UserInfo
//{
//	uint32 user_id;								/**<用户ID >*/
//	uint32 busi_id;								/**<为了做多应用的分发模块 针对该用户 有效*/
//	string user_name;							/**<用户名字*/
//	string user_friend_name;					/**<用户昵称*/
//	uint32 is_sysadmin;							/**<是否是系统管理员 0不是 1 是*/
//	string user_pwd;							/**<用户密码*/
//	uint32 user_status;							/**<用户状态 1激活	 0未激活 个人使用 -1该用户被删除了 不可用*/
//	uint64 user_create_time;					/**<用户创建时间*/
//	uint64 user_modify_time;					/**<用户最近一次修改时间*/
//	string user_token;							/**<用来表示用户身份 跟踪验证*/
//	uint64 token_expire_time;					/**<该用户恶token过期时间*/
//}
//*****************************************************

public class UserInfo extends IProtoBufferIntf
{
	//字段数量
	static public final int MF_COUNT			= 11;
	//所有字段掩码
	static public final long MV_ALL_MASK		= 9223372036854775807L;
	/**
	 * Bit n marks field n, and the same order sets the write sequence in serialize and the case
	 * index in unserialize. A new field therefore needs the next free bit, a new case, a larger
	 * MF_COUNT and a wider 0x7ff mask in unserialize, all together.
	 */
	static public final long MV_USERID			= 1L << 0;//级别 1(1)0
	static public final long MV_BUSIID			= 1L << 1;//级别 1(2)1
	static public final long MV_USERNAME		= 1L << 2;//级别 1(4)2
	static public final long MV_USERFRIENDNAME	= 1L << 3;//级别 1(8)3
	static public final long MV_ISSYSADMIN		= 1L << 4;//级别 1(16)4
	static public final long MV_USERPWD			= 1L << 5;//级别 1(32)5
	static public final long MV_USERSTATUS		= 1L << 6;//级别 1(64)6
	static public final long MV_USERCREATETIME	= 1L << 7;//级别 1(128)7
	static public final long MV_USERMODIFYTIME	= 1L << 8;//级别 1(256)8
	static public final long MV_USERTOKEN		= 1L << 9;//级别 1(512)9
	static public final long MV_TOKENEXPIRETIME	= 1L << 10;//级别 1(1024)10

	//字段定义
	private int m_UserId;						/**<用户ID >*/
	private int m_BusiId;						/**<为了做多应用的分发模块 针对该用户 有效*/
	private String m_UserName;					/**<用户名字*/
	private String m_UserFriendName;			/**<用户昵称*/
	private int m_IsSysAdmin;					/**<是否是系统管理员 0不是 1 是*/
	private String m_UserPwd;					/**<用户密码*/
	private int m_UserStatus;					/**<用户状态 1激活	 0未激活 个人使用 -1该用户被删除了 不可用*/
	private long m_UserCreateTime;				/**<用户创建时间*/
	private long m_UserModifyTime;				/**<用户最近一次修改时间*/
	private String m_UserToken;					/**<用来表示用户身份 跟踪验证*/
	private long m_TokenExpireTime;				/**<该用户恶token过期时间*/

	//掩码
	private long m_ullMask;

	//构造函数
	public UserInfo() 
	{

		// Starts with an empty mask, so every getter returns a default (0 or "") until a setter
		// runs.
		_Resetall();
	}
	//复制构造函数
	public UserInfo(UserInfo value) 
	{

		// Resetting first means fields absent in value stay at their defaults with bits clear, so
		// the copy ends with exactly the source's mask.
		_Resetall();

		if ( ! value.isnull(UserInfo.MV_USERID)) 
		{
			this.setUserId(value.m_UserId);
		}
		if ( ! value.isnull(UserInfo.MV_BUSIID)) 
		{
			this.setBusiId(value.m_BusiId);
		}
		if ( ! value.isnull(UserInfo.MV_USERNAME)) 
		{
			this.setUserName(value.m_UserName);
		}
		if ( ! value.isnull(UserInfo.MV_USERFRIENDNAME)) 
		{
			this.setUserFriendName(value.m_UserFriendName);
		}
		if ( ! value.isnull(UserInfo.MV_ISSYSADMIN)) 
		{
			this.setIsSysAdmin(value.m_IsSysAdmin);
		}
		if ( ! value.isnull(UserInfo.MV_USERPWD)) 
		{
			this.setUserPwd(value.m_UserPwd);
		}
		if ( ! value.isnull(UserInfo.MV_USERSTATUS)) 
		{
			this.setUserStatus(value.m_UserStatus);
		}
		if ( ! value.isnull(UserInfo.MV_USERCREATETIME)) 
		{
			this.setUserCreateTime(value.m_UserCreateTime);
		}
		if ( ! value.isnull(UserInfo.MV_USERMODIFYTIME)) 
		{
			this.setUserModifyTime(value.m_UserModifyTime);
		}
		if ( ! value.isnull(UserInfo.MV_USERTOKEN)) 
		{
			this.setUserToken(value.m_UserToken);
		}
		if ( ! value.isnull(UserInfo.MV_TOKENEXPIRETIME)) 
		{
			this.setTokenExpireTime(value.m_TokenExpireTime);
		}
	}
	//合并接口
	public UserInfo merge(UserInfo value) 
	{

		// Overwrites only the fields present in value; fields absent there keep this object's
		// values and bits, so merging an empty UserInfo changes nothing. Returns this so calls can
		// be chained.
		if ( ! value.isnull(UserInfo.MV_USERID)) 
		{
			this.setUserId(value.m_UserId);
		}
		if ( ! value.isnull(UserInfo.MV_BUSIID)) 
		{
			this.setBusiId(value.m_BusiId);
		}
		if ( ! value.isnull(UserInfo.MV_USERNAME)) 
		{
			this.setUserName(value.m_UserName);
		}
		if ( ! value.isnull(UserInfo.MV_USERFRIENDNAME)) 
		{
			this.setUserFriendName(value.m_UserFriendName);
		}
		if ( ! value.isnull(UserInfo.MV_ISSYSADMIN)) 
		{
			this.setIsSysAdmin(value.m_IsSysAdmin);
		}
		if ( ! value.isnull(UserInfo.MV_USERPWD)) 
		{
			this.setUserPwd(value.m_UserPwd);
		}
		if ( ! value.isnull(UserInfo.MV_USERSTATUS)) 
		{
			this.setUserStatus(value.m_UserStatus);
		}
		if ( ! value.isnull(UserInfo.MV_USERCREATETIME)) 
		{
			this.setUserCreateTime(value.m_UserCreateTime);
		}
		if ( ! value.isnull(UserInfo.MV_USERMODIFYTIME)) 
		{
			this.setUserModifyTime(value.m_UserModifyTime);
		}
		if ( ! value.isnull(UserInfo.MV_USERTOKEN)) 
		{
			this.setUserToken(value.m_UserToken);
		}
		if ( ! value.isnull(UserInfo.MV_TOKENEXPIRETIME)) 
		{
			this.setTokenExpireTime(value.m_TokenExpireTime);
		}

		return this;
	}

	//数据访问
	//用户ID 
	public void setUserId(int value) 
	{

		m_UserId = value;

		// OR-ing the bit marks the field present even when the value equals the default, so
		// setUserId(0) still causes user_id to be serialized.
		m_ullMask = m_ullMask | UserInfo.MV_USERID;
	}
	public int getUserId() 
	{

		return m_UserId;
	}
	//为了做多应用的分发模块 针对该用户 有效
	public void setBusiId(int value) 
	{

		m_BusiId = value;

		m_ullMask = m_ullMask | UserInfo.MV_BUSIID;
	}
	public int getBusiId() 
	{

		return m_BusiId;
	}
	//用户名字
	public void setUserName(String value) 
	{

		m_UserName = value;

		m_ullMask = m_ullMask | UserInfo.MV_USERNAME;
	}
	public String getUserName() 
	{

		return m_UserName;
	}
	//用户昵称
	public void setUserFriendName(String value) 
	{

		m_UserFriendName = value;

		m_ullMask = m_ullMask | UserInfo.MV_USERFRIENDNAME;
	}
	public String getUserFriendName() 
	{

		return m_UserFriendName;
	}
	//是否是系统管理员 0不是 1 是
	public void setIsSysAdmin(int value) 
	{

		m_IsSysAdmin = value;

		m_ullMask = m_ullMask | UserInfo.MV_ISSYSADMIN;
	}
	public int getIsSysAdmin() 
	{

		return m_IsSysAdmin;
	}
	//用户密码
	public void setUserPwd(String value) 
	{

		m_UserPwd = value;

		m_ullMask = m_ullMask | UserInfo.MV_USERPWD;
	}
	public String getUserPwd() 
	{

		return m_UserPwd;
	}
	//用户状态 1激活	 0未激活 个人使用 -1该用户被删除了 不可用
	public void setUserStatus(int value) 
	{

		m_UserStatus = value;

		m_ullMask = m_ullMask | UserInfo.MV_USERSTATUS;
	}
	public int getUserStatus() 
	{

		return m_UserStatus;
	}
	//用户创建时间
	public void setUserCreateTime(long value) 
	{

		m_UserCreateTime = value;

		m_ullMask = m_ullMask | UserInfo.MV_USERCREATETIME;
	}
	public long getUserCreateTime() 
	{

		return m_UserCreateTime;
	}
	//用户最近一次修改时间
	public void setUserModifyTime(long value) 
	{

		m_UserModifyTime = value;

		m_ullMask = m_ullMask | UserInfo.MV_USERMODIFYTIME;
	}
	public long getUserModifyTime() 
	{

		return m_UserModifyTime;
	}
	//用来表示用户身份 跟踪验证
	public void setUserToken(String value) 
	{

		m_UserToken = value;

		m_ullMask = m_ullMask | UserInfo.MV_USERTOKEN;
	}
	public String getUserToken() 
	{

		return m_UserToken;
	}
	//该用户恶token过期时间
	public void setTokenExpireTime(long value) 
	{

		m_TokenExpireTime = value;

		m_ullMask = m_ullMask | UserInfo.MV_TOKENEXPIRETIME;
	}
	public long getTokenExpireTime() 
	{

		return m_TokenExpireTime;
	}

	//重置
	public void _Resetall() 
	{

		//掩码
		m_ullMask = 0;

		//成员变量
		m_UserId = 0;
		m_BusiId = 0;
		// Strings default to the empty string rather than null, so getters on unset string fields
		// return "".
		m_UserName = "";
		m_UserFriendName = "";
		m_IsSysAdmin = 0;
		m_UserPwd = "";
		m_UserStatus = 0;
		m_UserCreateTime = 0;
		m_UserModifyTime = 0;
		m_UserToken = "";
		m_TokenExpireTime = 0;
	}

	//获取掩码
	public long _Getmask() 
	{

		return m_ullMask;
	}
	//设置字段为空
	public void setnull(long ullmask) 
	{

		// Clears only the given bits and leaves the stored values in place, so getters still
		// return them. For example, setnull(MV_USERPWD | MV_USERTOKEN) keeps both fields out of
		// the next serialize.
		m_ullMask = m_ullMask & (~ullmask);
	}
	//是否为空
	public final boolean isnull(long ullmask) 
	{

		// True only when none of the given bits is set, so isnull(MV_USERID | MV_BUSIID) is false
		// if either field is present.
		return (m_ullMask & ullmask) == 0;
	}

	//Proto序列化
	@Override
	public final void serialize(MSProtoBuffer sProtoBuffer) 
	{

		//字段数量
		sProtoBuffer.writeByte((byte) UserInfo.MF_COUNT);

		//掩码
		sProtoBuffer.writeLong(m_ullMask);

		//包大小
		int nPkgHead = sProtoBuffer.tell();
		// Placeholder for the record length, patched at the end once the body size is known.
		sProtoBuffer.writeInt(0);

		//int32 user_id 用户ID  
		{
			// Each field is written only if its bit is set. The reader uses the transmitted mask
			// to know which fields follow, so the write order must match the bit order.
			if ((m_ullMask & UserInfo.MV_USERID) > 0) 
			{
				sProtoBuffer.writeInt(m_UserId);
			}


		}

		//int32 busi_id 为了做多应用的分发模块 针对该用户 有效 
		{
			if ((m_ullMask & UserInfo.MV_BUSIID) > 0) 
			{
				sProtoBuffer.writeInt(m_BusiId);
			}


		}

		//string user_name 用户名字 
		{
			if ((m_ullMask & UserInfo.MV_USERNAME) > 0) 
			{
				sProtoBuffer.writeString(m_UserName, false);
			}


		}

		//string user_friend_name 用户昵称 
		{
			if ((m_ullMask & UserInfo.MV_USERFRIENDNAME) > 0) 
			{
				sProtoBuffer.writeString(m_UserFriendName, false);
			}


		}

		//int32 is_sysadmin 是否是系统管理员 0不是 1 是 
		{
			if ((m_ullMask & UserInfo.MV_ISSYSADMIN) > 0) 
			{
				sProtoBuffer.writeInt(m_IsSysAdmin);
			}


		}

		//string user_pwd 用户密码 
		{
			if ((m_ullMask & UserInfo.MV_USERPWD) > 0) 
			{
				sProtoBuffer.writeString(m_UserPwd, false);
			}


		}

		//int32 user_status 用户状态 1激活	 0未激活 个人使用 -1该用户被删除了 不可用 
		{
			if ((m_ullMask & UserInfo.MV_USERSTATUS) > 0) 
			{
				sProtoBuffer.writeInt(m_UserStatus);
			}


		}

		//uint64 user_create_time 用户创建时间 
		{
			if ((m_ullMask & UserInfo.MV_USERCREATETIME) > 0) 
			{
				sProtoBuffer.writeLong(m_UserCreateTime);
			}


		}

		//uint64 user_modify_time 用户最近一次修改时间 
		{
			if ((m_ullMask & UserInfo.MV_USERMODIFYTIME) > 0) 
			{
				sProtoBuffer.writeLong(m_UserModifyTime);
			}


		}

		//string user_token 用来表示用户身份 跟踪验证 
		{
			if ((m_ullMask & UserInfo.MV_USERTOKEN) > 0) 
			{
				sProtoBuffer.writeString(m_UserToken, false);
			}


		}

		//uint64 token_expire_time 该用户恶token过期时间 
		{
			if ((m_ullMask & UserInfo.MV_TOKENEXPIRETIME) > 0) 
			{
				sProtoBuffer.writeLong(m_TokenExpireTime);
			}
		}

		//写包大小
		int nPkglen = sProtoBuffer.tell();
		// Writes into the underlying array at the placeholder offset. The stored value counts from
		// the start of the length field to the end of the last field, so it includes the length
		// field itself. For example, if the record starts at offset 0, nPkgHead is 9 (one count
		// byte plus eight mask bytes), and a final tell() of 25 stores 16.
		MSProtoBuffer.writeInt(sProtoBuffer.getData(), nPkgHead, nPkglen - nPkgHead);
	}

	//Proto反序列化
	@Override
	public void unserialize(MSProtoBuffer sProtoBuffer) 
	{

		// No reset happens here: a field whose bit is clear keeps whatever value this object held
		// before the call.
		int nFieldCount = 0;
		long ullMask = 0;

		//字段数量
		nFieldCount = sProtoBuffer.readByte();

		//掩码
		ullMask = sProtoBuffer.readLong();

		//包大小
		int nPkgHead = sProtoBuffer.tell();
		// nPkgLen is measured from nPkgHead, the position before this read, which matches how
		// serialize counted it. The mask that follows keeps only bits 0 to 10 (0x7ff), so bits a
		// sender sets for fields unknown here are dropped and their bytes are skipped by the final
		// seek.
		int nPkgLen = sProtoBuffer.readInt();

		//掩码 - 只解析本地存在的字段
		m_ullMask = (ullMask) & 0x7ffL;

		//解码字段
		for (int i = 0 ; i < ((nFieldCount > UserInfo.MF_COUNT) ? UserInfo.MF_COUNT : nFieldCount) ; i ++) 
		{
			// The loop visits min(nFieldCount, MF_COUNT) indexes, and each case reads its field
			// only when its bit is set. For example, a sender declaring 13 fields stops the loop
			// after index 10, and a sender declaring 9 never reaches cases 9 and 10.
			switch (i) {
			case 0:
				//int32 user_id 用户ID  
			{
				try 
				{

					if ((m_ullMask & UserInfo.MV_USERID) > 0) 
					{
						m_UserId = sProtoBuffer.readInt(); 

					}
				}
				catch (RuntimeException e) 
				{
					throw e;
				}
			}
			break;
			case 1:
				//int32 busi_id 为了做多应用的分发模块 针对该用户 有效 
			{
				try 
				{

					if ((m_ullMask & UserInfo.MV_BUSIID) > 0) 
					{
						m_BusiId = sProtoBuffer.readInt(); 

					}
				}
				catch (RuntimeException e) 
				{
					throw e;
				}
			}
			break;
			case 2:
				//string user_name 用户名字 
			{
				try 
				{

					if ((m_ullMask & UserInfo.MV_USERNAME) > 0) 
					{
						m_UserName = sProtoBuffer.readString(false); 

					}
				}
				catch (RuntimeException e) 
				{
					throw e;
				}
			}
			break;
			case 3:
				//string user_friend_name 用户昵称 
			{
				try 
				{

					if ((m_ullMask & UserInfo.MV_USERFRIENDNAME) > 0) 
					{
						m_UserFriendName = sProtoBuffer.readString(false); 

					}
				}
				catch (RuntimeException e) 
				{
					throw e;
				}
			}
			break;
			case 4:
				//int32 is_sysadmin 是否是系统管理员 0不是 1 是 
			{
				try 
				{

					if ((m_ullMask & UserInfo.MV_ISSYSADMIN) > 0) 
					{
						m_IsSysAdmin = sProtoBuffer.readInt(); 

					}
				}
				catch (RuntimeException e) 
				{
					throw e;
				}
			}
			break;
			case 5:
				//string user_pwd 用户密码 
			{
				try 
				{

					if ((m_ullMask & UserInfo.MV_USERPWD) > 0) 
					{
						m_UserPwd = sProtoBuffer.readString(false); 

					}
				}
				catch (RuntimeException e) 
				{
					throw e;
				}
			}
			break;
			case 6:
				//int32 user_status 用户状态 1激活	 0未激活 个人使用 -1该用户被删除了 不可用 
			{
				try 
				{

					if ((m_ullMask & UserInfo.MV_USERSTATUS) > 0) 
					{
						m_UserStatus = sProtoBuffer.readInt(); 

					}
				}
				catch (RuntimeException e) 
				{
					throw e;
				}
			}
			break;
			case 7:
				//uint64 user_create_time 用户创建时间 
			{
				try 
				{

					if ((m_ullMask & UserInfo.MV_USERCREATETIME) > 0) 
					{
						m_UserCreateTime = sProtoBuffer.readLong(); 

					}
				}
				catch (RuntimeException e) 
				{
					throw e;
				}
			}
			break;
			case 8:
				//uint64 user_modify_time 用户最近一次修改时间 
			{
				try 
				{

					if ((m_ullMask & UserInfo.MV_USERMODIFYTIME) > 0) 
					{
						m_UserModifyTime = sProtoBuffer.readLong(); 

					}
				}
				catch (RuntimeException e) 
				{
					throw e;
				}
			}
			break;
			case 9:
				//string user_token 用来表示用户身份 跟踪验证 
			{
				try 
				{

					if ((m_ullMask & UserInfo.MV_USERTOKEN) > 0) 
					{
						m_UserToken = sProtoBuffer.readString(false); 

					}
				}
				catch (RuntimeException e) 
				{
					throw e;
				}
			}
			break;
			case 10:
				//uint64 token_expire_time 该用户恶token过期时间 
			{
				try 
				{

					if ((m_ullMask & UserInfo.MV_TOKENEXPIRETIME) > 0) 
					{
						m_TokenExpireTime = sProtoBuffer.readLong(); 

					}
				}
				catch (RuntimeException e) 
				{
					throw e;
				}
			}
			break;
			}//case
		}//for

		// Counts bytes declared by the sender but not yet consumed, such as fields beyond index 10
		// from a longer record. For example, nPkgLen 24 after reading 16 bytes from nPkgHead
		// leaves 8 to skip.
		int nLeftLen = nPkgLen - (sProtoBuffer.tell() - nPkgHead);

		if (nLeftLen < 0) 
		{
			try 
			{
				throw (new Exception(new String("UserInfo unserialize Error")));
			}
			catch (Exception e) 
			{

			}
		}
		// Moves the read position to the end of this record, so the next read starts at whatever
		// follows it.
		sProtoBuffer.seek(sProtoBuffer.tell() + nLeftLen);
	}
}
