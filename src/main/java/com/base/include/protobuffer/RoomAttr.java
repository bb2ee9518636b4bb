/*
 * Holds a set of room settings in which each field has a presence bit in a 64-bit mask, and
 * converts it to and from an MSProtoBuffer. Setters store a value and raise its bit, setnull
 * clears bits, and getters return the stored value whatever the mask says. serialize writes a
 * field count, the mask and a length slot, then only the present fields in bit order, and patches
 * the length in afterwards. unserialize reads the same layout, reads a field only when its bit is
 * set and its index is below both counts, then uses the length to jump past unread bytes. The copy
 * constructor and merge move only present fields, through the setters.
 */
package com.base.include.protobuffer;

import com.base.msfoundation.IProtoBufferIntf;
import com.base.msfoundation.MSProtoBuffer;

public class RoomAttr extends IProtoBufferIntf {     
	/**
	 * Number of fields known here, and the cap on how many field slots unserialize reads; it
	 * matches the 21 written by serialize and the 21 low bits kept by the 2097151L mask.
	 */
	public final static int MF_COUNT = 21;
	 // presence bits of the fields in m_ullMask
	 public final static long MV_ROOMID                      = 0x1 << 0 ;
	 public final static long MV_BUSIID                      = 0x1 << 1 ;
	 public final static long MV_UROOMNAME                   = 0x1 << 2 ;
	 public final static long MV_ROOMTYPE                    = 0x1 << 3 ;
	 public final static long MV_ROOMISLOCKED                = 0x1 << 4 ;
	 public final static long MV_ROOMPWD                     = 0x1 << 5 ;
	 public final static long MV_ROOMADMINPWD                = 0x1 << 6 ;
	 public final static long MV_ROOMMAXATTENDERS            = 0x1 << 7 ;
	 public final static long MV_ROOMMAXSPEAKERS             = 0x1 << 8 ;
	 public final static long MV_ROOMBEGINTIME               = 0x1 << 9 ;
	 public final static long MV_ROOMENDTIME                 = 0x1 << 10 ;
	 public final static long MV_LOGINAUTHCODE               = 0x1 << 11 ;
	 public final static long MV_VIDEOPRIVS                  = 0x1 << 12 ;
	 public final static long MV_TEXTPRIVS                   = 0x1 << 13 ;
	 public final static long MV_RECPRIVS                    = 0x1 << 14 ;
	 public final static long MV_WBDPRIVS                    = 0x1 << 15 ;
	 public final static long MV_SCRPRIVS                    = 0x1 << 16 ;
	 public final static long MV_MEDIAPRIVS                  = 0x1 << 17 ;
	 public final static long MV_SYNCPRIVS                   = 0x1 << 18 ;
	 public final static long MV_VIDEOQUALITY                = 0x1 << 19 ;
	 public final static long MV_ALLOWEDDEFAULTATTENDER      = 0x1 << 20 ;

    /**
     * Every bit except the sign bit: setnull(MV_ALL_MASK) clears every presence bit, and
     * isnull(MV_ALL_MASK) is true only when no field is present.
     */
    public final static long MV_ALL_MASK                   = 9223372036854775807L ;
    /**
     * Starts with an empty mask, so every field is absent and holds its _Resetall default.
     */
    public RoomAttr() {	this._Resetall();	}	
    /**
     * Copies only the fields present in value, through the setters, so this mask ends up with the
     * same bits; absent fields keep this object's defaults instead of whatever value held; a null
     * value throws NullPointerException on the first isnull call.
     */
    public RoomAttr(RoomAttr value) {
		this._Resetall();

		if (!value.isnull(MV_ROOMID)) {
			this.setRoomId(value.m_RoomId);
		}
		if (!value.isnull(MV_BUSIID)) {
			this.setBusiId(value.m_BusiId);
		}
		if (!value.isnull(MV_UROOMNAME)) {
			this.setURoomName(value.m_URoomName);
		}
		if (!value.isnull(MV_ROOMTYPE)) {
			this.setRoomType(value.m_RoomType);
		}
		if (!value.isnull(MV_ROOMISLOCKED)) {
			this.setRoomIslocked(value.m_RoomIslocked);
		}
		if (!value.isnull(MV_ROOMPWD)) {
			this.setRoomPwd(value.m_RoomPwd);
		}
		if (!value.isnull(MV_ROOMADMINPWD)) {
			this.setRoomAdminPwd(value.m_RoomAdminPwd);
		}
		if (!value.isnull(MV_ROOMMAXATTENDERS)) {
			this.setRoomMaxAttenders(value.m_RoomMaxAttenders);
		}
		if (!value.isnull(MV_ROOMMAXSPEAKERS)) {
			this.setRoomMaxSpeakers(value.m_RoomMaxSpeakers);
		}
		if (!value.isnull(MV_ROOMBEGINTIME)) {
			this.setRoomBeginTime(value.m_RoomBeginTime);
		}
		if (!value.isnull(MV_ROOMENDTIME)) {
			this.setRoomEndTime(value.m_RoomEndTime);
		}
		if (!value.isnull(MV_LOGINAUTHCODE)) {
			this.setLoginAuthCode(value.m_LoginAuthCode);
		}
		if (!value.isnull(MV_VIDEOPRIVS)) {
			this.setVideoPrivs(value.m_VideoPrivs);
		}
		if (!value.isnull(MV_TEXTPRIVS)) {
			this.setTextPrivs(value.m_TextPrivs);
		}
		if (!value.isnull(MV_RECPRIVS)) {
			this.setRecPrivs(value.m_RecPrivs);
		}
		if (!value.isnull(MV_WBDPRIVS)) {
			this.setWbdPrivs(value.m_WbdPrivs);
		}
		if (!value.isnull(MV_SCRPRIVS)) {
			this.setScrPrivs(value.m_ScrPrivs);
		}
		if (!value.isnull(MV_MEDIAPRIVS)) {
			this.setMediaPrivs(value.m_MediaPrivs);
		}
		if (!value.isnull(MV_SYNCPRIVS)) {
			this.setSyncPrivs(value.m_SyncPrivs);
		}
		if (!value.isnull(MV_VIDEOQUALITY)) {
			this.setVideoQuality(value.m_VideoQuality);
		}
		if (!value.isnull(MV_ALLOWEDDEFAULTATTENDER)) {
			this.setAllowedDefaultAttender(value.m_AllowedDefaultAttender);
		}
	}
	
	/**
	 * Overwrites this object's fields with each field present in value and leaves the others as
	 * they were, so bits only ever get added; e.g. this has RoomId 5 and RoomPwd "a", value has
	 * only RoomPwd "b": the result has RoomId 5 and RoomPwd "b". Returns this so calls can be
	 * chained.
	 */
	public RoomAttr merge(RoomAttr value) {
		if (!value.isnull(MV_ROOMID)) {
			this.setRoomId(value.m_RoomId);
		}
		if (!value.isnull(MV_BUSIID)) {
			this.setBusiId(value.m_BusiId);
		}
		if (!value.isnull(MV_UROOMNAME)) {
			this.setURoomName(value.m_URoomName);
		}
		if (!value.isnull(MV_ROOMTYPE)) {
			this.setRoomType(value.m_RoomType);
		}
		if (!value.isnull(MV_ROOMISLOCKED)) {
			this.setRoomIslocked(value.m_RoomIslocked);
		}
		if (!value.isnull(MV_ROOMPWD)) {
			this.setRoomPwd(value.m_RoomPwd);
		}
		if (!value.isnull(MV_ROOMADMINPWD)) {
			this.setRoomAdminPwd(value.m_RoomAdminPwd);
		}
		if (!value.isnull(MV_ROOMMAXATTENDERS)) {
			this.setRoomMaxAttenders(value.m_RoomMaxAttenders);
		}
		if (!value.isnull(MV_ROOMMAXSPEAKERS)) {
			this.setRoomMaxSpeakers(value.m_RoomMaxSpeakers);
		}
		if (!value.isnull(MV_ROOMBEGINTIME)) {
			this.setRoomBeginTime(value.m_RoomBeginTime);
		}
		if (!value.isnull(MV_ROOMENDTIME)) {
			this.setRoomEndTime(value.m_RoomEndTime);
		}
		if (!value.isnull(MV_LOGINAUTHCODE)) {
			this.setLoginAuthCode(value.m_LoginAuthCode);
		}
		if (!value.isnull(MV_VIDEOPRIVS)) {
			this.setVideoPrivs(value.m_VideoPrivs);
		}
		if (!value.isnull(MV_TEXTPRIVS)) {
			this.setTextPrivs(value.m_TextPrivs);
		}
		if (!value.isnull(MV_RECPRIVS)) {
			this.setRecPrivs(value.m_RecPrivs);
		}
		if (!value.isnull(MV_WBDPRIVS)) {
			this.setWbdPrivs(value.m_WbdPrivs);
		}
		if (!value.isnull(MV_SCRPRIVS)) {
			this.setScrPrivs(value.m_ScrPrivs);
		}
		if (!value.isnull(MV_MEDIAPRIVS)) {
			this.setMediaPrivs(value.m_MediaPrivs);
		}
		if (!value.isnull(MV_SYNCPRIVS)) {
			this.setSyncPrivs(value.m_SyncPrivs);
		}
		if (!value.isnull(MV_VIDEOQUALITY)) {
			this.setVideoQuality(value.m_VideoQuality);
		}
		if (!value.isnull(MV_ALLOWEDDEFAULTATTENDER)) {
			this.setAllowedDefaultAttender(value.m_AllowedDefaultAttender);
		}
		return this;
	}
	
     /**
      * Each setter stores the value and raises its bit in one step, so any set value, even 0 or
      * "", is counted as present and gets serialized.
      */
     public void setRoomId(int value){
         m_RoomId=value;
         m_ullMask|=MV_ROOMID;
     }
     /**
      * Getters ignore the mask: a field that was never set returns its _Resetall default (here
      * -1), and one cleared by setnull still returns its last value.
      */
     public int getRoomId(){
        return m_RoomId;
     }
     public void setBusiId(int value) {
         m_BusiId=value;
         m_ullMask|=MV_BUSIID;
     }
     public int getBusiId(){
        return m_BusiId;
     }
     public void setURoomName(String value){
         m_URoomName=value;
         m_ullMask|=MV_UROOMNAME;
     }
     public String getURoomName(){
        return m_URoomName;
     }
     public void setRoomType(int value) {
         m_RoomType=value;
         m_ullMask|=MV_ROOMTYPE;
     }
     public int getRoomType(){
        return m_RoomType;
     }
     public void setRoomIslocked(int value) {
         m_RoomIslocked=value;
         m_ullMask|=MV_ROOMISLOCKED;
     }
     public int getRoomIslocked(){
        return m_RoomIslocked;
     }
     public void setRoomPwd(String value){
         m_RoomPwd=value;
         m_ullMask|=MV_ROOMPWD;
     }
     public String getRoomPwd(){
        return m_RoomPwd;
     }
     public void setRoomAdminPwd(String value){
         m_RoomAdminPwd=value;
         m_ullMask|=MV_ROOMADMINPWD;
     }
     public String getRoomAdminPwd(){
        return m_RoomAdminPwd;
     }
     public void setRoomMaxAttenders(int value) {
         m_RoomMaxAttenders=value;
         m_ullMask|=MV_ROOMMAXATTENDERS;
     }
     public int getRoomMaxAttenders(){
        return m_RoomMaxAttenders;
     }
     public void setRoomMaxSpeakers(int value) {
         m_RoomMaxSpeakers=value;
         m_ullMask|=MV_ROOMMAXSPEAKERS;
     }
     public int getRoomMaxSpeakers(){
        return m_RoomMaxSpeakers;
     }
     public void setRoomBeginTime(long value) {
         m_RoomBeginTime=value;
         m_ullMask|=MV_ROOMBEGINTIME;
     }
     public long getRoomBeginTime(){
        return m_RoomBeginTime;
     }
     public void setRoomEndTime(long value) {
         m_RoomEndTime=value;
         m_ullMask|=MV_ROOMENDTIME;
     }
     public long getRoomEndTime(){
        return m_RoomEndTime;
     }
     public void setLoginAuthCode(int value) {
         m_LoginAuthCode=value;
         m_ullMask|=MV_LOGINAUTHCODE;
     }
     public int getLoginAuthCode(){
        return m_LoginAuthCode;
     }
     public void setVideoPrivs(int value) {
         m_VideoPrivs=value;
         m_ullMask|=MV_VIDEOPRIVS;
     }
     public int getVideoPrivs(){
        return m_VideoPrivs;
     }
     public void setTextPrivs(int value) {
         m_TextPrivs=value;
         m_ullMask|=MV_TEXTPRIVS;
     }
     public int getTextPrivs(){
        return m_TextPrivs;
     }
     public void setRecPrivs(int value) {
         m_RecPrivs=value;
         m_ullMask|=MV_RECPRIVS;
     }
     public int getRecPrivs(){
        return m_RecPrivs;
     }
     public void setWbdPrivs(int value) {
         m_WbdPrivs=value;
         m_ullMask|=MV_WBDPRIVS;
     }
     public int getWbdPrivs(){
        return m_WbdPrivs;
     }
     public void setScrPrivs(int value) {
         m_ScrPrivs=value;
         m_ullMask|=MV_SCRPRIVS;
     }
     public int getScrPrivs(){
        return m_ScrPrivs;
     }
     public void setMediaPrivs(int value) {
         m_MediaPrivs=value;
         m_ullMask|=MV_MEDIAPRIVS;
     }
     public int getMediaPrivs(){
        return m_MediaPrivs;
     }
     public void setSyncPrivs(int value) {
         m_SyncPrivs=value;
         m_ullMask|=MV_SYNCPRIVS;
     }
     public int getSyncPrivs(){
        return m_SyncPrivs;
     }
     public void setVideoQuality(int value) {
         m_VideoQuality=value;
         m_ullMask|=MV_VIDEOQUALITY;
     }
     public int getVideoQuality(){
        return m_VideoQuality;
     }
     public void setAllowedDefaultAttender(int value) {
         m_AllowedDefaultAttender = value;
         m_ullMask |= MV_ALLOWEDDEFAULTATTENDER;
     }
     public int getAllowedDefaultAttender() {
         return m_AllowedDefaultAttender;
     }
     /**
      * Clears the mask and puts every field back to its default; note RoomId starts at -1, strings
      * at "" rather than null, and ScrPrivs and MediaPrivs at 3 while the other privilege fields
      * start at 0.
      */
     public void _Resetall() {
		m_ullMask = 0L;
		m_RoomId = -1;
		m_BusiId = 0;
		m_URoomName = "";
		m_RoomType = 0;
		m_RoomIslocked = 0;
		m_RoomPwd = "";
		m_RoomAdminPwd = "";
		m_RoomMaxAttenders = 0;
		m_RoomMaxSpeakers = 0;
		m_RoomBeginTime = 0;
		m_RoomEndTime = 0;
		m_LoginAuthCode = 0;
		m_VideoPrivs = 0;
		m_TextPrivs = 0;
		m_RecPrivs = 0;
		m_WbdPrivs = 0;
		m_ScrPrivs = 3;
		m_MediaPrivs = 3;
		m_SyncPrivs = 0;
		m_VideoQuality = 0;
        m_AllowedDefaultAttender = 0;
    }
     /**
      * Returns the raw presence bits, e.g. 0x9 when only RoomId and RoomType are set.
      */
     public long _Getmask() {	return m_ullMask;	}
     /**
      * XOR with all ones gives the complement of mask, so only its bits are cleared; e.g.
      * MV_ROOMPWD (0x20) clears bit 5. The stored value is kept, so the getter still returns it,
      * but serialize will skip it.
      */
     public void setnull(long mask) {
     	 m_ullMask  &=  (0xffffffffffffffffL ^mask) ;
     }
     /**
      * True when none of the given bits is set; with a mask of several bits, one present field is
      * enough to make it false.
      */
     public final boolean isnull(long mask) {		return ((m_ullMask & mask) == 0L);	}

    /**
     * Layout written: one count byte, the 8-byte mask, a 4-byte length, then the present fields in
     * bit order, with ints as 4 bytes, the two times as 8-byte longs and strings through
     * writeString.
     */
    @Override
    public final void serialize(MSProtoBuffer out) {
    	{
      // The count is fixed at 21, the same value as MF_COUNT, so a reader knows how many field
      // slots this writer defines.
      char ucFCount = 21;
      out.writeByte((byte)ucFCount);
      // The mask is written whole; the setters only raise bits 0 to 20.
      out.writeLong(m_ullMask);
      // lOffsetB is the position of the length slot, so the patched length counts those 4 bytes as
      // well as the field bytes.
      int lOffsetB = out.tell();
      // placeholder for the body length, patched below
      out.writeInt(0);
     
      // The write order must stay the same as the case order in unserialize, because the reader
      // walks the fields by index; the "> 0" tests hold because no field bit reaches the sign bit.
      if((m_ullMask & MV_ROOMID) >0)               out.writeInt(m_RoomId);
      if((m_ullMask & MV_BUSIID) >0)               out.writeInt(m_BusiId);
      if((m_ullMask & MV_UROOMNAME) >0)            out.writeString(m_URoomName,false);
      if((m_ullMask & MV_ROOMTYPE) >0)             out.writeInt(m_RoomType);
      if((m_ullMask & MV_ROOMISLOCKED) >0)         out.writeInt(m_RoomIslocked);
      if((m_ullMask & MV_ROOMPWD) >0)              out.writeString(m_RoomPwd,false);
      if((m_ullMask & MV_ROOMADMINPWD) >0)         out.writeString(m_RoomAdminPwd,false);
      if((m_ullMask & MV_ROOMMAXATTENDERS) >0)     out.writeInt(m_RoomMaxAttenders);
      if((m_ullMask & MV_ROOMMAXSPEAKERS) >0)      out.writeInt(m_RoomMaxSpeakers);
      if((m_ullMask & MV_ROOMBEGINTIME) >0)        out.writeLong(m_RoomBeginTime);
      if((m_ullMask & MV_ROOMENDTIME) >0)          out.writeLong(m_RoomEndTime);
      if((m_ullMask & MV_LOGINAUTHCODE) >0)        out.writeInt(m_LoginAuthCode);
      if((m_ullMask & MV_VIDEOPRIVS) >0)           out.writeInt(m_VideoPrivs);
      if((m_ullMask & MV_TEXTPRIVS) >0)            out.writeInt(m_TextPrivs);
      if((m_ullMask & MV_RECPRIVS) >0)             out.writeInt(m_RecPrivs);
      if((m_ullMask & MV_WBDPRIVS) >0)             out.writeInt(m_WbdPrivs);
      if((m_ullMask & MV_SCRPRIVS) >0)             out.writeInt(m_ScrPrivs);
      if((m_ullMask & MV_MEDIAPRIVS) >0)           out.writeInt(m_MediaPrivs);
      if((m_ullMask & MV_SYNCPRIVS) >0)            out.writeInt(m_SyncPrivs);
      if((m_ullMask & MV_VIDEOQUALITY) >0)         out.writeInt(m_VideoQuality);
      if((m_ullMask & MV_ALLOWEDDEFAULTATTENDER) > 0)            out.writeInt(m_AllowedDefaultAttender);

      int lOffsetE = out.tell() ;
      // Patches the length into the buffer at the slot; e.g. with only RoomId and RoomBeginTime
      // present, lOffsetE - lOffsetB is 4 (slot) + 4 + 8 = 16.
      MSProtoBuffer.writeInt(out.getData(), lOffsetB, lOffsetE-lOffsetB);
    	}
    }
     /**
      * Reads the layout written by serialize; it does not call _Resetall, so the values of fields
      * that are absent in the input keep what this object held before, while their bits are
      * cleared.
      */
     @Override
     public void unserialize(MSProtoBuffer in) {
          int varFCount = in.readByte();
          long varmask = in.readLong();
          int	  ucFCount = varFCount;
          int nMaxCount;
          int nCount = 0;
          // Taken before the length is read, to measure from the same point that serialize used
          // for lOffsetB.
          int lOffsetB = in.tell();  
          int lOffset = in.readInt();
         
          // 2097151L is the low 21 bits, one per known field; bits of any later fields in the
          // sender's mask are dropped here, and their bytes are skipped at the end. The old mask
          // is replaced, not combined.
          m_ullMask = 2097151L & varmask;

          // nMaxCount is the smaller of the sender's count and MF_COUNT, e.g. 19 from the sender
          // gives 19, so only cases 0 to 18 run; 25 gives 21.
          if(ucFCount > MF_COUNT){
              nMaxCount=MF_COUNT;
            }
          else{
              nMaxCount=ucFCount;
            }
          // Each index is visited once, in bit order; a case whose bit is clear reads nothing,
          // which keeps the read position in step with what serialize wrote.
          while(nCount < nMaxCount)
          {
            switch(nCount)
            {
              case 0:{
                if((m_ullMask & MV_ROOMID) >0) {
                	m_RoomId = in.readInt();
                }
                break;
              }
              case 1:{
                if((m_ullMask & MV_BUSIID) >0) {
                	m_BusiId = in.readInt();
                }
                break;
              }
              case 2:{
                if((m_ullMask & MV_UROOMNAME) >0) {
                	m_URoomName = in.readString(false);
                }
                break;
              }
              case 3:{
                if((m_ullMask & MV_ROOMTYPE) >0) {
                	m_RoomType = in.readInt();
                }
                break;
              }
              case 4:{
                if((m_ullMask & MV_ROOMISLOCKED) >0) {
                	m_RoomIslocked = in.readInt();
                }
                break;
              }
              case 5:{
                if((m_ullMask & MV_ROOMPWD) >0) {
                	m_RoomPwd = in.readString(false);
                }
                break;
              }
              case 6:{
                if((m_ullMask & MV_ROOMADMINPWD) >0) {
                	m_RoomAdminPwd = in.readString(false);
                }
                break;
              }
              case 7:{
                if((m_ullMask & MV_ROOMMAXATTENDERS) >0) {
                	m_RoomMaxAttenders = in.readInt();
                }
                break;
              }
              case 8:{
                if((m_ullMask & MV_ROOMMAXSPEAKERS) >0) {
                	m_RoomMaxSpeakers = in.readInt();
                }
                break;
              }
              case 9:{
                // The two times are read as 8-byte longs, to match the writeLong calls in
                // serialize; reading them as ints would shift every later field.
                if((m_ullMask & MV_ROOMBEGINTIME) >0) {
                	m_RoomBeginTime = in.readLong();
                }
                break;
              }
              case 10:{
                if((m_ullMask & MV_ROOMENDTIME) >0) {
                	m_RoomEndTime = in.readLong();
                }
                break;
              }
              case 11:{
                 if((m_ullMask & MV_LOGINAUTHCODE) >0) {
                	m_LoginAuthCode = in.readInt();
                 }
                  break;
              }
              case 12:{
                if((m_ullMask & MV_VIDEOPRIVS) >0) {
                	m_VideoPrivs = in.readInt();
                }
                break;
              }
              case 13:{
                if((m_ullMask & MV_TEXTPRIVS) >0) {
                	m_TextPrivs = in.readInt();
                }
                break;
              }
              case 14:{
                if((m_ullMask & MV_RECPRIVS) >0) {
                	m_RecPrivs = in.readInt();
                }
                break;
              }
              case 15:{
                if((m_ullMask & MV_WBDPRIVS) >0) {
                	m_WbdPrivs = in.readInt();
                }
                break;
              }
              case 16:{
                if((m_ullMask & MV_SCRPRIVS) >0) {
              	  m_ScrPrivs = in.readInt();
                }
                break;
              }
              case 17:{
                if((m_ullMask & MV_MEDIAPRIVS) >0) {
                      m_MediaPrivs = in.readInt();
                }
                break;
              }
              case 18:{
                if((m_ullMask & MV_SYNCPRIVS) >0) {
                      m_SyncPrivs = in.readInt();
                }
                break;
              }
                case 19:{
                    if((m_ullMask & MV_VIDEOQUALITY) >0) {
                        m_VideoQuality = in.readInt();
                    }
                    break;
                }
                case 20:{
                    if((m_ullMask & MV_ALLOWEDDEFAULTATTENDER) >0) {
                        m_AllowedDefaultAttender = in.readInt();
                    }
                    break;
                }

              default:
                  break;
            }
            nCount++;
          }
          // skip any trailing data of fields this version does not know
          int _offset = lOffset - (in.tell() - lOffsetB);
          if(_offset < 0){
              try{
                  String message = new String("RoomAttr unserialize Error");
                  throw new Exception(message);
              }
              catch (Exception e){
              }
          }
          else {
              // Moves the read position to the end of this record, so whatever follows in the
              // buffer is read from the right place.
              in.seek(in.tell() + _offset);
          }



     }

      /**
       * One presence bit per field, laid out as in the MV_ constants; serialize, unserialize,
       * isnull and the copy paths all go by these bits rather than by the field values.
       */
      private long m_ullMask=0;

    /**
     * A value here counts as data only while its bit in m_ullMask is set; otherwise it is a
     * default or a leftover, and serialize does not send it.
     */
    private 	int	  m_RoomId;
    private   int       m_BusiId;
    private   String  m_URoomName;
    private   int     m_RoomType;
    private   int     m_RoomIslocked;
    private   String  m_RoomPwd;
    private   String  m_RoomAdminPwd;
    private   int     m_RoomMaxAttenders;
    private   int     m_RoomMaxSpeakers;
    private   long    m_RoomBeginTime;
    private   long    m_RoomEndTime;
    private   int   m_LoginAuthCode;
    private   int     m_VideoPrivs;
    private   int     m_TextPrivs;
    private   int     m_RecPrivs;
    private   int     m_WbdPrivs;
    private   int     m_ScrPrivs;
    private   int       m_MediaPrivs;
    private   int       m_SyncPrivs;
    private int         m_VideoQuality;
    private int         m_AllowedDefaultAttender;
    }
