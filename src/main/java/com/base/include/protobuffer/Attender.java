/*
 * Holds fifteen optional fields and tracks which are present with one bit each in m_ullMask: every
 * setter stores its value and sets its bit, setnull clears bits, and isnull tests them. The copy
 * constructor and merge copy only the fields whose bits are set in the source. serialize writes a
 * field count, the mask, a four-byte length placeholder and then each present field in bit order,
 * and patches the length afterwards. unserialize reads the same layout, drops mask bits beyond the
 * known fields, reads the present fields in the same order and uses the length to skip any bytes
 * it did not consume.
 */
package com.base.include.protobuffer;

import com.base.msfoundation.IProtoBufferIntf;
import com.base.msfoundation.MSProtoBuffer;

public class Attender extends IProtoBufferIntf {
	/**
	 * Number of fields this class knows. serialize writes it as the count byte, and unserialize
	 * uses it to cap how many fields it reads and which mask bits it keeps.
	 */
	public static final int    MF_COUNT      	= 15;
	
	/**
	 * Every bit except the sign bit. Passing it to setnull clears all presence bits, and
	 * isnull(MV_ALL_MASK) is true only when no field is present.
	 */
	public static final long  MV_ALL_MASK 	= Long.MAX_VALUE;
	/**
	 * Each MV_ value is one presence bit, and its position matches the field's place in the wire
	 * order, from MV_ID at bit 0 to MV_DEVID at bit 14. The case index i in unserialize relies on
	 * this.
	 */
	public static final long  MV_ID  		= 0x0001;
	public static final long  MV_UNIQUEID   = 0x0002;
	public static final long  MV_USERNAME   = 0x0004;
	public static final long  MV_FRIENDNAME = 0x0008;
	public static final long  MV_TYPE 		= 0x0010;
	public static final long  MV_SRVID 		= 0x0020;
	public static final long  MV_SRVIP 		= 0x0040;
	public static final long  MV_SRCIP 		= 0x0080;
	public static final long  MV_SRCLOC 	= 0x0100;
	public static final long  MV_VMASK   	= 0x0200;
	public static final long  MV_STATUS 	= 0x0400;
	public static final long  MV_IDENTITY 	= 0x0800;
	public static final long  MV_DEFCOLOR 	= 0x1000;
	public static final long  MV_LOGINTIME 	= 0x2000;
	public static final long  MV_DEVID 	    = 0x4000;


	
	/**
	 * The getters never consult this mask, so an absent field still returns whatever value it
	 * holds, which is the _Resetall default unless a setter ran earlier.
	 */
	private long m_ullMask;                 // the fields mask(by the MV_XXXX)

    private long   m_Id;
 	private long   m_Uniqueid;
 	private String m_Username;
 	private String m_Friendname;
 	private byte   m_Type;
 	private int    m_Srvid;
 	private int    m_Srvip;
 	private int    m_Srcip;
 	private String m_Srcloc;
 	private int    m_Vmask;
 	private int    m_Status;
 	private int    m_Identity;
 	private int    m_Defcolor;
 	private int    m_Logintime;
 	private byte   m_Devid;

 	
 	
	/**
	 * Starts with an empty mask, zero numbers and empty strings.
	 */
	public Attender () {
		this._Resetall();
	}
 	
	/**
	 * Resetting first means fields absent in value read as zero or "" instead of Java's default
	 * null strings. Each present field then goes through its setter, so the new mask equals
	 * value's mask.
	 */
	public Attender (Attender value) {
		this._Resetall();

 	 	if(!value.isnull(MV_ID))           this.setId(value.m_Id);
        if(!value.isnull(MV_UNIQUEID))     this.setUniqueid(value.m_Uniqueid);
 	 	if(!value.isnull(MV_USERNAME))     this.setUsername(value.m_Username);
        if(!value.isnull(MV_FRIENDNAME))   this.setFriendname(value.m_Friendname);
        if(!value.isnull(MV_TYPE))         this.setType(value.m_Type);
        if(!value.isnull(MV_SRVID))        this.setSrvid(value.m_Srvid);
        if(!value.isnull(MV_SRVIP))        this.setSrvip(value.m_Srvip);
        if(!value.isnull(MV_SRCIP))        this.setSrcip(value.m_Srcip);
        if(!value.isnull(MV_SRCLOC))       this.setSrcloc(value.m_Srcloc);
 	 	if(!value.isnull(MV_VMASK)) 	   this.setVmask(value.m_Vmask);
 	 	if(!value.isnull(MV_STATUS))       this.setStatus(value.m_Status);
 	 	if(!value.isnull(MV_IDENTITY))     this.setIdentity(value.m_Identity);
 	 	if(!value.isnull(MV_DEFCOLOR))     this.setDefcolor(value.m_Defcolor);
 	 	if(!value.isnull(MV_LOGINTIME))    this.setLogintime(value.m_Logintime);
 	 	if(!value.isnull(MV_DEVID))        this.setDevid(value.m_Devid);
		
	}
	
	/**
	 * Overlays value onto this object. A present field in value overwrites the one here, and an
	 * absent one leaves the current value alone, so the mask becomes the union. Example: this has
	 * ID|USERNAME and value has USERNAME|STATUS, giving ID|USERNAME|STATUS with value's username.
	 * Returns this so calls can be chained.
	 */
	public Attender merge (Attender value) {
  	 	if(!value.isnull(MV_ID))           this.setId(value.m_Id);
        if(!value.isnull(MV_UNIQUEID))     this.setUniqueid(value.m_Uniqueid);
  	 	if(!value.isnull(MV_USERNAME))     this.setUsername(value.m_Username);
        if(!value.isnull(MV_FRIENDNAME))   this.setFriendname(value.m_Friendname);
        if(!value.isnull(MV_TYPE))         this.setType(value.m_Type);
        if(!value.isnull(MV_SRVID))        this.setSrvid(value.m_Srvid);
        if(!value.isnull(MV_SRVIP))        this.setSrvip(value.m_Srvip);
        if(!value.isnull(MV_SRCIP))        this.setSrcip(value.m_Srcip);
        if(!value.isnull(MV_SRCLOC))       this.setSrcloc(value.m_Srcloc);
  	 	if(!value.isnull(MV_VMASK)) 	   this.setVmask(value.m_Vmask);
  	 	if(!value.isnull(MV_STATUS))       this.setStatus(value.m_Status);
  	 	if(!value.isnull(MV_IDENTITY))     this.setIdentity(value.m_Identity);
  	 	if(!value.isnull(MV_DEFCOLOR))     this.setDefcolor(value.m_Defcolor);
  	 	if(!value.isnull(MV_LOGINTIME))    this.setLogintime(value.m_Logintime);
  	 	if(!value.isnull(MV_DEVID))        this.setDevid(value.m_Devid);
 	 	
	   return this;
	}

	
	   //////////////////////////////////////////////////////////////////////////////
   public void setId(long value) {
      m_Id = value;
      m_ullMask |= MV_ID;
   }
   
   public long getId() {
      return m_Id;
   }
   
   //////////////////////////////////////////////////////////////////////////////
   public void setUniqueid(long value) {
      m_Uniqueid = value;
      m_ullMask |= MV_UNIQUEID;
   }
   
   public long getUniqueid() {
      return m_Uniqueid;
   }
   
   //////////////////////////////////////////////////////////////////////////////
   public void setUsername(String value) {
      m_Username = value;
      m_ullMask |= MV_USERNAME;
   }
   
   public String getUsername() {
      return m_Username;
   }
   
   //////////////////////////////////////////////////////////////////////////////
   public void setFriendname(String value) {
      m_Friendname = value;
      m_ullMask |= MV_FRIENDNAME;
   }
   
   public String getFriendname() {
      return m_Friendname;
   }
   
   //////////////////////////////////////////////////////////////////////////////
   public void setType(byte value) {
      m_Type = value;
      m_ullMask |= MV_TYPE;
   }
   
   public byte getType() {
      return m_Type;
   }
   
   //////////////////////////////////////////////////////////////////////////////
   public void setSrvid(int value) {
      m_Srvid = value;
      m_ullMask |= MV_SRVID;
   }
   
   public int getSrvid() {
      return m_Srvid;
   }
   
   //////////////////////////////////////////////////////////////////////////////
   public void setSrvip(int value) {
      m_Srvip = value;
      m_ullMask |= MV_SRVIP;
   }
   
   public int getSrvip() {
      return m_Srvip;
   }
   
   //////////////////////////////////////////////////////////////////////////////
   public void setSrcip(int value) {
      m_Srcip = value;
      m_ullMask |= MV_SRCIP;
   }
   
   public int getSrcip() {
      return m_Srcip;
   }
   
   //////////////////////////////////////////////////////////////////////////////
   public void setSrcloc(String value) {
      m_Srcloc = value;
      m_ullMask |= MV_SRCLOC;
   }
   
   public String getSrcloc() {
      return m_Srcloc;
   }
    
   //////////////////////////////////////////////////////////////////////////////
   public void setVmask(int value) {
      m_Vmask = value;
      m_ullMask |= MV_VMASK;
   }
   
   public int getVmask() {
      return m_Vmask;
   }
   

    /**
     * ORs bits into the current m_Vmask and marks the field present. It builds on whatever value
     * is stored, including one left behind after setnull.
     */
    public void setVmaskbit(int value) {
        m_Vmask |= value;
        m_ullMask |= MV_VMASK;
    }
    public void resetVmaskbit(int value) {
        // Clears only the given bits and still marks the field present. Example: m_Vmask 0b0110
        // with resetVmaskbit(0b0010) leaves 0b0100.
        m_Vmask &= (~value);
        m_ullMask |= MV_VMASK;
    }
    public boolean getVmaskbit(int value) {
        // True when any of the given bits is set in the stored value, regardless of the presence
        // mask.
        return (m_Vmask & value)>0;
    }
      
    public void setStatus(int value) {
        m_Status = value;
        m_ullMask |= MV_STATUS;
    }

    public int getStatus() {
        return m_Status;
    }

    /**
     * Same OR, clear and test pattern as the Vmask bit helpers, applied to m_Status.
     */
    public void setStatusbit(int value) {
        m_Status |= value;
        m_ullMask |= MV_STATUS;
    }
    public void resetStatusbit(int value) {
        m_Status &= (~value);
        m_ullMask |= MV_STATUS;
    }
    public boolean getStatusbit(int value) {
        return (m_Status & value)>0;
    }
  
    public void setIdentity(int value) {
        m_Identity = value;
        m_ullMask |= MV_IDENTITY;
    }

    public int getIdentity() {
        return m_Identity;
    }

    /**
     * Same bit-helper pattern, applied to m_Identity.
     */
    public void setIdentitybit(int value) {
        m_Identity |= value;
        m_ullMask |= MV_IDENTITY;
    }
    public void resetIdentitybit(int value) {
        m_Identity &= (~value);
        m_ullMask |= MV_IDENTITY;
    }
    public boolean getIdentitybit(int value) {
        return (m_Identity & value)>0;
    }
 
    public void setDefcolor(int value) {
        m_Defcolor = value;
        m_ullMask |= MV_DEFCOLOR;
    }

    public int getDefcolor() {
        return m_Defcolor;
    }


    public void setLogintime(int value) {
         m_Logintime = value;
         m_ullMask |= MV_LOGINTIME;
    }

    public int getLogintime() {
        return m_Logintime;
    }

    public void setDevid(byte value) {
        m_Devid = value;
        m_ullMask |=  MV_DEVID;
    }

    public byte getDevid() {
        return m_Devid;
    }
    //////////////////////////////////////////////////////////////////////////////

	public void _Resetall() {
      // Clears every presence bit so nothing is serialized, and sets strings to "" so the getters
      // return non-null values until a setter stores null.
      this.m_ullMask = 0;

 	 	this.m_Id = 0;
 	 	this.m_Uniqueid = 0;
 	 	this.m_Username = "";
 	 	this.m_Friendname = "";
 	 	this.m_Type = 0;
 	 	this.m_Srvid = 0;
 	 	this.m_Srvip = 0;
 	 	this.m_Srcip = 0;
 	 	this.m_Srcloc = "";
 	 	this.m_Vmask = 0;
 	 	this.m_Status = 0;
 	 	this.m_Identity = 0;
 	 	this.m_Defcolor = 0;
 	 	this.m_Logintime = 0;
 	 	this.m_Devid = 0;
 	 			
   }
   
    public long _Getmask() {
      return this.m_ullMask;
   }
   
    /**
     * Clears the presence bits only and leaves the stored values in place. Example: after setId(7)
     * and then setnull(MV_ID), isnull(MV_ID) is true, getId() still returns 7, and serialize omits
     * the id.
     */
    public void setnull(long usMask) {
       this.m_ullMask &= ~usMask;
    }
    
	/**
	 * With several bits in usMask, this is true only when none of them is present.
	 */
	public final boolean isnull(long usMask) {
       return ((this.m_ullMask & usMask) == 0);
    }

	@Override
	public final void serialize(MSProtoBuffer buffer) {
      char fieldCount = MF_COUNT;

      buffer.writeByte((byte)fieldCount);
      buffer.writeLong(m_ullMask);

      // Records where the length int goes. The length later covers this int plus the field bytes;
      // for example, with only MV_ID present it is 4 + 8 = 12.
      int offsetBegin = buffer.tell();
      buffer.writeInt(0);

      // Writes the present fields in bit order. The order must match the case order in
      // unserialize, or the fields after a mismatch would be read into the wrong members.
      if((m_ullMask & MV_ID)>0)               buffer.writeLong(m_Id);
      if((m_ullMask & MV_UNIQUEID)>0)         buffer.writeLong(m_Uniqueid);
		if((m_ullMask & MV_USERNAME)>0)         buffer.writeString(m_Username, false);
		if((m_ullMask & MV_FRIENDNAME)>0)       buffer.writeString(m_Friendname, false);
      if((m_ullMask & MV_TYPE)>0)             buffer.writeByte((byte)m_Type);
      if((m_ullMask & MV_SRVID)>0)            buffer.writeInt(m_Srvid);
      if((m_ullMask & MV_SRVIP)>0)            buffer.writeInt(m_Srvip);
      if((m_ullMask & MV_SRCIP)>0)            buffer.writeInt(m_Srcip);
		if((m_ullMask & MV_SRCLOC)>0)           buffer.writeString(m_Srcloc, false);
		if((m_ullMask & MV_VMASK)>0)            buffer.writeInt(m_Vmask);
		if((m_ullMask & MV_STATUS)>0)           buffer.writeInt(m_Status);
		if((m_ullMask & MV_IDENTITY)>0)         buffer.writeInt(m_Identity);
		if((m_ullMask & MV_DEFCOLOR)>0)         buffer.writeInt(m_Defcolor);
		if((m_ullMask & MV_LOGINTIME)>0)        buffer.writeInt(m_Logintime);
		if((m_ullMask & MV_DEVID)>0)            buffer.writeByte(m_Devid);

      // offsetEnd - offsetBegin includes the four placeholder bytes, which matches what
      // unserialize measures from its own offsetBegin.
      int offsetEnd = buffer.tell();
      // patch the length placeholder written after the mask
      MSProtoBuffer.writeInt(buffer.getData(), offsetBegin, (offsetEnd - offsetBegin));
   }

	@Override
	public void unserialize(MSProtoBuffer buffer) {
      // Reads in the same order serialize writes: count byte, mask, then length.
      byte fieldCount  = buffer.readByte();
      long ullMask     = buffer.readLong();

      // offsetBegin is taken before reading the length, so packetLength is compared against a span
      // that includes the length int itself.
      int offsetBegin = buffer.tell();
      int packetLength = buffer.readInt();

      // Keeps only the low MF_COUNT bits: (1<<15)-1 is 0x7FFF, so presence bits for fields this
      // class does not know are dropped. This overwrites any earlier mask, while field values not
      // read below stay as they were.
      this.m_ullMask = (ullMask & ((1<<MF_COUNT)-1)); 	
      // Reads no more than the smaller of the sender's count and MF_COUNT. A sender that knows
      // fewer fields simply never reaches the later cases.
      int nCount = (fieldCount > MF_COUNT) ? MF_COUNT : fieldCount;
      
      // Loop index i equals the bit position, and each case consumes bytes only when its bit is
      // set, mirroring serialize.
      for(int i=0; i < nCount; i++) {
         switch(i) {
         	case 0: if((this.m_ullMask & MV_ID)>0) 		     this.m_Id = buffer.readLong();                            break;
 	        case 1: if((this.m_ullMask & MV_UNIQUEID)>0)      this.m_Uniqueid = buffer.readLong();                      break;
        	case 2: if((this.m_ullMask & MV_USERNAME)>0)      this.m_Username = buffer.readString(false);                break;
        	case 3: if((this.m_ullMask & MV_FRIENDNAME)>0)    this.m_Friendname = buffer.readString(false);              break;
        	case 4: if((this.m_ullMask & MV_TYPE)>0) 	   	 	 this.m_Type = buffer.readByte();                          break;
        	case 5: if((this.m_ullMask & MV_SRVID)>0)         this.m_Srvid = buffer.readInt();                          break;
        	case 6: if((this.m_ullMask & MV_SRVIP)>0)         this.m_Srvip = buffer.readInt();                          break;
        	case 7: if((this.m_ullMask & MV_SRCIP)>0)         this.m_Srcip = buffer.readInt();                          break;
        	case 8: if((this.m_ullMask & MV_SRCLOC)>0)        this.m_Srcloc = buffer.readString(false);                  break;
           case 9: if((this.m_ullMask & MV_VMASK)>0) 	     this.m_Vmask = buffer.readInt();                          break;
        	case 10: if((this.m_ullMask & MV_STATUS)>0)       this.m_Status = buffer.readInt();                         break;
        	case 11: if((this.m_ullMask & MV_IDENTITY)>0) 	  this.m_Identity = buffer.readInt();                      break;
        	case 12: if((this.m_ullMask & MV_DEFCOLOR)>0)     this.m_Defcolor = buffer.readInt();                      break;
        	case 13: if((this.m_ullMask & MV_LOGINTIME)>0)    this.m_Logintime = buffer.readInt();                     break;
        	case 14: if((this.m_ullMask & MV_DEVID)>0)        this.m_Devid = buffer.readByte();                         break;
         }
      }

      // skip fields unknown to this version
      int offsetError = packetLength - (buffer.tell() - offsetBegin);
      if(offsetError < 0) {
             String test = new String("Attender unserialize Error");
             try {
                  throw new Exception(test);
             }catch(Exception e) {
            	 
             }
       }

      // Moves past any bytes the length claims but the loop did not read. Example: a sender with
      // one extra trailing 4-byte field gives offsetError 4, and the seek skips those bytes so the
      // next object starts at the right offset.
      buffer.seek(buffer.tell() + offsetError);
   }
}
