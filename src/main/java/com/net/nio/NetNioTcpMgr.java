package com.net.nio;

import android.util.Log;

import com.base.include.FrameAttribute;
import com.base.msfoundation.MSProtoBuffer;
import com.net.niointerface.INetNioPoint;
import com.net.niointerface.INetNioSink;
import com.net.niointerface.INetNioTcpSink;
import com.net.niointerface.InterfaceNetNioTcpMgr;
import com.net.niointerface.NetTestResult;
import com.wh2007.conferenceinterface.IConfClient;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class NetNioTcpMgr implements INetNioSink,InterfaceNetNioTcpMgr
{
	protected final static int NetTestPackLen = 1024;
	protected final static int maxsubpkglen = 65521;

	private boolean mOnTest;
	private NetTestTask mNetTestTask;
	private ArrayList<NetTestNPHandleInfo> mArrNettestNPHandle;

	private boolean mOnWork;
	private LinkedList<UTPackage> mListUTPackageSender;
	private LinkedList<UTPackage> mListUTPackageHandler;
	private LinkedList<SUBDATAPACKAGE> mListSubPackage;
	private Map<Short,NetNioPoint> mMapNetNioPoint;
	private LinkedList<Thread> mListSenderThread;
	private LinkedList<Thread> mListHandlerThread;
	private long mNetHandle;
	private int mSendBufLen;
	private int mRecBufLen;
	private short mtport;
	private INetNioTcpSink mINetNioTcpSink;
	private ReentrantLock lockerSender;
	private ReentrantLock lockerHandler;
	private ReentrantLock lockerSubPkgHandler;
	private ReentrantLock lockerPoint;
	private ReentrantLock lockerNettest;

 	public NetNioTcpMgr(){
 		mOnTest = false;
 		mNetTestTask = new NetTestTask();
 		mArrNettestNPHandle = new ArrayList<NetTestNPHandleInfo>();

 		mOnWork = false;
		mListSubPackage = new LinkedList<SUBDATAPACKAGE>();
 		mListUTPackageSender = new LinkedList<UTPackage>();
 		mListUTPackageHandler = new LinkedList<UTPackage>();
		mMapNetNioPoint = new HashMap<Short, NetNioPoint>();
		mListSenderThread = new LinkedList<Thread>();
 		mListHandlerThread = new LinkedList<Thread>();
		mNetHandle = 0;
		mSendBufLen = 0;
		mRecBufLen = 0;
		mtport = 0;
		mINetNioTcpSink = null;

		lockerSender = new ReentrantLock();
		lockerHandler = new ReentrantLock();
		lockerSubPkgHandler = new ReentrantLock();
		lockerPoint = new ReentrantLock();
		lockerNettest = new ReentrantLock();
	}

	@Override
	public void start(short tport,int tcount,int SendBufLen,int RecBufLen,
					  INetNioTcpSink lp)
	{
		System.setProperty("java.net.preferIPv6Addresses","false");


		int isend=1,irecv=1;

		mSendBufLen = SendBufLen;
		mRecBufLen = RecBufLen;
		mtport = tport;
		mINetNioTcpSink = lp;
		assert(mINetNioTcpSink != null);

		try
		{
			mOnWork = true;

			for(int i=0;i<isend;i++)
			{
				Thread sThread = new Thread(new PackageSenderRunnable());
				mListSenderThread.add(sThread);
				sThread.start();
			}
			for(int j=0;j<irecv;j++)
			{
				Thread hThread = new Thread(new PackageHandlerRunnable());
				mListHandlerThread.add(hThread);
				hThread.start();
			}
		}
		catch (Exception e)
		{
			Log.d("NetNioTcpMgr","Create Thread Exception.");
		}
	}
	@Override
	public void stop(){
		try{
			mOnWork = false;
			ArrayList<Short> arrHandle = new ArrayList<Short>();
			lockerPoint.lock();

			try{
				Map.Entry<Short,NetNioPoint> entry;
				for (Iterator<Map.Entry<Short,NetNioPoint>> iter = mMapNetNioPoint.entrySet().iterator(); iter.hasNext();)
				{
					entry = iter.next();
					arrHandle.add(entry.getKey());
				}
			}finally{

				lockerPoint.unlock();

			}
			for(Short handle:arrHandle){
				releasePoint(handle);
			}
			for(Thread thread:mListSenderThread){
			}
			mListSenderThread.clear();

			for(Thread thread:mListHandlerThread){
			}
			mListHandlerThread.clear();

			mListSubPackage.clear();
		}catch (Exception e) {
			Log.d("NetNioTcpMgr","Stop Exception.");
		}
	}

	@Override
	public synchronized INetNioPoint createPoint(){
		INetNioPoint pPoint = _createPoint();
		return pPoint;
	}

	@Override
	public INetNioPoint getPoint(short handle){
		INetNioPoint lp = null;
		lockerPoint.lock();
		try{
			if(mMapNetNioPoint.containsKey(handle)){
				lp =mMapNetNioPoint.get(handle);
				if(lp!=null){
					lp.addRef();
				}else{
					mMapNetNioPoint.remove(handle);
				}
			}
		}finally{
			lockerPoint.unlock();
		}
		return lp;
	}
	@Override
	public void releasePoint(short handle){

		lockerPoint.lock();
		try{
			if(mMapNetNioPoint.containsKey(handle)){
				INetNioPoint lp =mMapNetNioPoint.get(handle);
				if(lp!=null){
					lp.releaseRef();

					if(lp.getRef()==0){
						lp.stopPoint();
						mMapNetNioPoint.remove(handle);
					}
				}else{

					mMapNetNioPoint.remove(handle);
				}
			}
		}finally{
			lockerPoint.unlock();
		}


	}

	@Override
	public boolean isValidPoint(short handle){
		INetNioPoint lp = getPoint(handle);
		releasePoint(handle);
		return (lp != null);
	}

	private NetNioPoint _createPoint()
	{
		NetNioPoint NNPoint = null;
		short Handle = getIdleNethandle();
		// -1 means no free handle
		if (Handle == -1)
		{
			return NNPoint;
		}
		try
		{
			releasePoint(Handle);
			NNPoint = new NetNioPoint(this);
			if(NNPoint==null)return null;
			NNPoint.addRef();
			NNPoint.setNPHandle(Handle);
			lockerPoint.lock();
			try{
				mMapNetNioPoint.put(Handle, NNPoint);
			}catch (Exception e) {
				return null;
			}finally{
				lockerPoint.unlock();
			}

		}
		catch(Exception e)
		{
			NNPoint = null;
			Log.d("Exception", "New NetNioPoint Exception");
		}
		return NNPoint;
	}

	@Override
	public void closePoint(short handle)
	{
		releasePoint(handle);
	}

	static class UTPackage
	{
		public short cmd;
		public byte[] data;
		public int len;
		public short handle;
		public boolean bArrivedifudp;
	}
	static class SUBDATAPACKAGE
	{
		public int seq;
		public short cmd;
		public byte count;
		public byte lastindex;
		public int len;
		public byte[] data;
	}

	class PackageSenderRunnable implements Runnable
	{
		int iCount;

		PackageSenderRunnable()
		{
			iCount = 0;
		}

		@Override
		public void run()
		{
			UTPackage utpkg=null;

			while(mOnWork)
			{
				utpkg = null;
				try {
					lockerSender.lock();
					try {
						if (mListUTPackageSender.size() > 0) {
							utpkg = mListUTPackageSender.removeFirst();
						}
					}finally {
						lockerSender.unlock();
					}

					if (utpkg == null) {
						iCount = 0;
						Thread.sleep(6);
						continue;
					}

					send(utpkg.handle, utpkg.cmd, utpkg.data, utpkg.len, utpkg.bArrivedifudp, true);

					if (iCount++ > 20) {
						iCount = 0;
						Thread.sleep(3);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	class PackageHandlerRunnable implements Runnable
	{
		int iCount;

		PackageHandlerRunnable()
		{
			iCount = 0;
		}

		@Override
		public void run()
		{
			while(mOnWork)
			{
				try
				{
					UTPackage utpkg = null;
					lockerHandler.lock();
					try {
						if (mListUTPackageHandler.size() > 0)
							utpkg = mListUTPackageHandler.removeFirst();
					}finally {
						lockerHandler.unlock();
					}

					if(utpkg == null)
					{
						iCount = 0;
						Thread.sleep(6);
						continue;
					}

					try {
						// cmd 254 carries one part of a package that was split on sending
						if (254 == utpkg.cmd) {
							MSProtoBuffer os = new MSProtoBuffer(utpkg.data, utpkg.len, true);
							int ulseq = os.readInt();
							short realcmd = os.readShort();
							byte ucCount = os.readByte();
							byte ucIndex = os.readByte();
							int partLen = utpkg.len - os.tell();
							if (ucCount <= 0 || ucIndex < 0 || ucIndex >= ucCount || partLen < 0 || partLen > maxsubpkglen) {
								throw new IllegalStateException("sub package out of range");
							}
							boolean bFind = false;
							lockerSubPkgHandler.lock();
							try {
								for (SUBDATAPACKAGE lpSubpkg : mListSubPackage) {
									if (lpSubpkg == null) continue;
									if (lpSubpkg.seq != ulseq) continue;
									if (lpSubpkg.cmd != realcmd || lpSubpkg.count != ucCount || (lpSubpkg.lastindex + 1) != ucIndex) {
										mListSubPackage.remove(lpSubpkg);
										break;
									}

									bFind = true;
									lpSubpkg.lastindex = ucIndex;
									lpSubpkg.data = growBuffer(lpSubpkg.data, maxsubpkglen * ucIndex + partLen, 65531 * ucCount + 128);
									System.arraycopy(utpkg.data, os.tell(), lpSubpkg.data, maxsubpkglen * ucIndex, partLen);
									if (lpSubpkg.lastindex == ucCount - 1) {
										if (mINetNioTcpSink != null) {
											mINetNioTcpSink.OnHandlepdu(utpkg.handle, realcmd, lpSubpkg.data, (lpSubpkg.count - 1) * maxsubpkglen + utpkg.len - os.tell());
										}
										mListSubPackage.remove(lpSubpkg);
									}
									break;
								}

								if (bFind == false && ucIndex == 0) {
									SUBDATAPACKAGE lpSubpkg = new SUBDATAPACKAGE();
									lpSubpkg.seq = ulseq;
									lpSubpkg.cmd = realcmd;
									lpSubpkg.count = ucCount;
									lpSubpkg.lastindex = ucIndex;
									lpSubpkg.len = 0;
									lpSubpkg.data = new byte[partLen];
									System.arraycopy(utpkg.data, os.tell(), lpSubpkg.data, 0, partLen);

									mListSubPackage.add(lpSubpkg);
								}
							}finally {
								lockerSubPkgHandler.unlock();
							}
						}
						else{
							if (mINetNioTcpSink != null) {
								mINetNioTcpSink.OnHandlepdu(utpkg.handle, utpkg.cmd, utpkg.data, utpkg.len);
							}
						}
					}catch(Exception e)
					{

						e.printStackTrace();
						String  str = String.format("PackageHandlerThread exception cmd=%d",utpkg.cmd);
						Log.e("NetNioTcpMgr",str);
					}

					if(iCount++>20)
					{
						iCount=0;
						Thread.sleep(3);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

			}

		}
	}

	private static byte[] growBuffer(byte[] data, int size, int limit)
	{
		if (data.length >= size) return data;
		int newLen = Math.max(size, Math.min(data.length * 2, limit));
		return Arrays.copyOf(data, newLen);
	}

	static class VDPackage
	{
		public short cmd;
		public byte[] data;
		public int len;
		public byte index;
		public FrameAttribute vfAttr;
		public boolean bArrivedifudp;
	}


	@Override
	public int send(short NP_Handle,short cmd,byte[] buf,int len,boolean bArrivedifudp)
	{
		// cmd 3000 goes out at once, everything else is queued for the sender thread
		if(3000 == cmd)
		{
			send(NP_Handle,cmd,buf,len,bArrivedifudp,true);
		}
		else
		{
			UTPackage lpPkg = new UTPackage();
			lpPkg.bArrivedifudp = bArrivedifudp;
			lpPkg.cmd = cmd;
			lpPkg.data = buf;
			lpPkg.handle = NP_Handle;
			lpPkg.len = len;
			lockerSender.lock();
			try {
				mListUTPackageSender.add(lpPkg);
			}finally {
				lockerSender.unlock();
			}
		}
		return 0;
	}

	private int send(short NP_Handle,short cmd,byte[] buf,int len,boolean bArrivedifudp,boolean bToNio)
	{
		boolean bfind = false;

		lockerPoint.lock();
		try {
			bfind = mMapNetNioPoint.containsKey(NP_Handle);
		}finally {
			lockerPoint.unlock();
		}

		if(bfind == false)
		{
			return -5536;
		}

		int nCount = (len + maxsubpkglen - 1) / maxsubpkglen;
		// large payloads are split into parts sent with cmd 254
		if(len > 65531)
		{
			if(nCount > 255)
			{
				String msg = String.format("send erro(cmd=%d,len=%d) OutofRange!\r\n",cmd,len);
				Log.d("NetNioTcpMgr",msg);
				return -5491;
			}
			int ulseq =  ((((int)(Math.random()*256))<<24)|(((int)(Math.random()*256))<<16)|(((int)(Math.random()*256))<<8)|((int)(Math.random()*256)));
			for(int chunk=0;chunk<nCount;chunk++)
			{
				int chunkLen = maxsubpkglen;
				if(chunk == nCount - 1)
				{
					chunkLen = len - maxsubpkglen * chunk;
				}
				UTPackage lpPkg = new UTPackage();
				lpPkg.data = new byte[chunkLen + 128];
				MSProtoBuffer is = new MSProtoBuffer(lpPkg.data,lpPkg.data.length,false);
				is.writeShort((short) 0);
				is.writeShort((short) 254);
				is.writeInt(ulseq);
				is.writeShort(cmd);
				is.writeByte((byte) nCount);
				is.writeByte((byte) chunk);
				System.arraycopy(buf, maxsubpkglen * chunk, lpPkg.data, is.tell(), chunkLen);
				MSProtoBuffer.writeShort(lpPkg.data,0,(short) (is.tell() + chunkLen - 2));

				lpPkg.handle = NP_Handle;
				lpPkg.cmd = cmd;
				lpPkg.len = is.tell() + chunkLen;
				sendData(lpPkg);

			}
		}
		else
		{
			UTPackage lpPkg = new UTPackage();
			lpPkg.data = new byte[len + 4];
			MSProtoBuffer is = new MSProtoBuffer(lpPkg.data,lpPkg.data.length,false);
			is.writeShort((short) 0);
			is.writeShort(cmd);
			if (len > 0) is.writeBytes(buf,len);
			MSProtoBuffer.writeShort(lpPkg.data,0,(short) (is.tell() - 2));

			lpPkg.handle = NP_Handle;
			lpPkg.cmd = cmd;
			lpPkg.len = is.tell();
			sendData(lpPkg);

		}
		return 0;
	}

	private int sendData(UTPackage lpPkg)
	{
		INetNioPoint nnPoint;
		nnPoint=getPoint(lpPkg.handle);

		int iret = 0;
		if(nnPoint!=null){
			try {
				iret = nnPoint.send(lpPkg.cmd, lpPkg.data, lpPkg.len,true);
			}catch(Exception e){
				e.printStackTrace();
			}finally {
				releasePoint(lpPkg.handle);
			}

		}else{
			releasePoint(lpPkg.handle);
		}
		return iret;
	}

	private short getIdleNethandle()
	{
		boolean bvalid = false;
		lockerPoint.lock();
		try {
			bvalid = (mMapNetNioPoint.size() != -3);
		}finally {
			lockerPoint.unlock();
		}
		if (bvalid == false)	return (short)-1;

		while(true)
		{
			if(mNetHandle == 0 || mNetHandle == 0xffffffff)	mNetHandle = 1;
			lockerPoint.lock();
			try {
				bvalid = mMapNetNioPoint.containsKey((short)mNetHandle);
			}finally {
				lockerPoint.unlock();
			}
			if (bvalid == false)
				return (short)mNetHandle++;
			mNetHandle++;
			if (mNetHandle == 0xffffffff)
				return (short)-1;
		}
	}


	@Override
	public int OnConnect(int nErrcode,InetSocketAddress peerAddr,short handle)
	{
		int ret = 0;
		INetNioPoint nnPoint = getPoint(handle);
		if (nnPoint != null) {
			try {
				nnPoint.getConnType();
			}catch(Exception e){
				e.printStackTrace();
			}finally {
				releasePoint(handle);
			}
		}
		try
		{
			if(nErrcode != 0)
			{
				// connection type 0xfd marks a network test connection
				if('\u00fd' == nnPoint.getConnType())
				{
					ret = OnNettestConnectfailed(nErrcode,handle);
				}
				else
				{
					ret = OnConnectfailed(nErrcode,handle);
				}
				releasePoint(handle);
			}
			else
			{
				if(mINetNioTcpSink != null)
				{
					ret = mINetNioTcpSink.OnConnect(handle,peerAddr);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			ret = -4516;
		}

		return ret;
	}

	public int OnConnectfailed(int nErrcode,short handle)
	{
		int ret = 0;

		try
		{
			if(mINetNioTcpSink != null)
			{
				long time = System.currentTimeMillis();
				ret = mINetNioTcpSink.OnConnectfailed(handle,nErrcode);
				time = System.currentTimeMillis() - time;
				String str = String.format("OnConnectFailed time=%d",time);
				Log.e("netNioTcpMgr",str);
			}
			else
			{
				ret = -5536;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			ret = -4516;
		}

		return ret;
	}

	@Override
	public int OnSend(int nErrcode, short handle)
	{
		int ret = -5536;
		char conntype = '\u00ff';
		short connindex = 0;
		{
			INetNioPoint nnPoint = getPoint(handle);
			if (nnPoint != null) {
				try {
					conntype = nnPoint.getConnType();
				}catch(Exception e){
					e.printStackTrace();
				}finally {
					releasePoint(handle);
				}
			}
		}
		if('\u00fd' == conntype){
			ret = OnNettestSend(nErrcode,handle);
		}
		else if ((('\u0005' == conntype) || ('\u0003' == conntype)) && connindex == 0){
			ret = mINetNioTcpSink.OnSend(handle, conntype, connindex,true);
		}
		return ret;
	}

	@Override
	public int OnRecv(int nErrcode, byte[] buf, int len, short handle, short cmd, int pdulen)
	{
		UTPackage lpPkg = new UTPackage();
		lpPkg.data = new byte[pdulen-2];
		lpPkg.handle = handle;
		lpPkg.cmd = cmd;
		lpPkg.len = pdulen-2;
		System.arraycopy(buf, 4, lpPkg.data, 0, pdulen-2);

		lockerHandler.lock();
		try {
			mListUTPackageHandler.add(lpPkg);
		}finally {
			lockerHandler.unlock();
		}

		return 0;
	}

	@Override
	public int OnError(int nErrcode, short handle)
	{
		int ret = -5536;
		if(handle != -1)
		{
			char conntype = '\u00ff';
			INetNioPoint nnPoint = getPoint(handle);
			if (nnPoint != null) {
				try {
					conntype = nnPoint.getConnType();
				}catch(Exception e){
					e.printStackTrace();
				}finally {
					releasePoint(handle);
				}
			}

			if('\u00fd' == conntype){
				ret = OnNettestError(nErrcode,handle);
			}
			else{
				if( mINetNioTcpSink!= null){
					long time = System.currentTimeMillis();
					ret = mINetNioTcpSink.OnClose(handle,nErrcode);
					time = System.currentTimeMillis() - time;
					String str = String.format("OnClose time=%d",time);
					Log.e("netNioTcpMgr",str);
				}
			}
			releasePoint(handle);
		}
		return ret;
	}


	static class NetTestNPHandleInfo
	{
		short handle;

		boolean cansend;
		int  state;
		int recvcount;
		int sendcount;

		long starttime;
		long stoptime;

		String dstip;
		short dstport;
		String srcip;

		public NetTestNPHandleInfo()
		{
			handle = 0;

			cansend = false;
			state = 0;
			recvcount = 0;
			sendcount = 0;

			starttime = 0;
			stoptime = 0;
		}
	}

	static class NetTestTask
	{
 		int sendminlen;
 		long starttime;
 		long duration;
 		ArrayList<IConfClient.ServerIPInfo> arrServerIP;
 		ArrayList<NetTestResult> arrResult;

		public NetTestTask()
		{
			sendminlen = 0;
			starttime = 0;
			duration = 0;
			arrServerIP = new ArrayList<IConfClient.ServerIPInfo>();
			arrResult = new ArrayList<NetTestResult>();
		}
	}

	@Override
	public int netTest(ArrayList<IConfClient.ServerIPInfo> arrServerIP,int nSendminlen,long duration)
	{
		int result = 0;

		if(mOnTest)
		{
			result = -4535;
		}
		else
		{
			mNetTestTask.duration = duration;
 			mNetTestTask.sendminlen = nSendminlen;
 			mNetTestTask.arrServerIP.addAll(arrServerIP);
			mNetTestTask.starttime = System.currentTimeMillis();

  			mOnTest = true;

  			lockerNettest.lock();
  			try{
				for (int index = 0; index < arrServerIP.size(); index++) {
					IConfClient.ServerIPInfo serverIP = arrServerIP.get(index);

					INetNioPoint nnPoint = createPoint();
					if (nnPoint != null) {
						int ret = nnPoint.open(serverIP.ip, serverIP.tport, '\u00fd', (short) 0);
						NetTestResult testResult = new NetTestResult();
						testResult.id = serverIP.id;
						testResult.dstip = new String(serverIP.ip);
						testResult.tport = (short) serverIP.tport;
						testResult.sent = 0;
						testResult.lost = 0;
						testResult.minimum = -1;
						testResult.maximum = 0;
						testResult.average = -1;
						// alltime holds the point handle until the result is filled in
						testResult.alltime = nnPoint.getHandle();
						mNetTestTask.arrResult.add(testResult);

						if (ret == 0) {
							NetTestNPHandleInfo npHInfo = new NetTestNPHandleInfo();
							npHInfo.handle = nnPoint.getHandle();

							npHInfo.cansend = false;
							npHInfo.state = 0;
							npHInfo.dstip = new String(serverIP.ip);
							npHInfo.dstport = (short) serverIP.tport;

							mArrNettestNPHandle.add(npHInfo);
						}
					}
				}
  			}finally {
  				lockerNettest.unlock();
  			}

  			NetTestResultRunnable netTestResRunnable = new NetTestResultRunnable();
  			Thread thread = new Thread(netTestResRunnable);
  			thread.start();
		}
		return result;
	}

	@Override
	public int OnNettestConnect(short handle,InetSocketAddress peer_addr)
	{
		lockerNettest.lock();
		try{
			for(int i=0;i<mArrNettestNPHandle.size();i++){
				NetTestNPHandleInfo npHInfo = mArrNettestNPHandle.get(i);
				if(npHInfo.handle == handle)
				{
					npHInfo.cansend = true;
					npHInfo.state = 4;
					npHInfo.starttime = System.currentTimeMillis();

					npHInfo.sendcount++;
					byte[] buf = new byte[1024];
					send(handle,(short)5,buf,1024,false,true);
				}
			}
		}finally {
			lockerNettest.unlock();
		}
		return 0;
	}
	@Override
	public int OnNettestConnectfailed(int nErrcode,short handle)
	{
		lockerNettest.lock();
		try{
			for(int i=0;i<mArrNettestNPHandle.size();i++){
				NetTestNPHandleInfo npHInfo = mArrNettestNPHandle.get(i);
				if(npHInfo.handle == handle)
				{
					npHInfo.cansend = false;
					npHInfo.state = 5;
				}
			}
		}finally {
			lockerNettest.unlock();
		}
		return 0;
	}
	@Override
	public int OnNettestSend(int nErrcode,short handle)
	{
		lockerNettest.lock();
		try{
			for(int i=0;i<mArrNettestNPHandle.size();i++){
				NetTestNPHandleInfo npHInfo = mArrNettestNPHandle.get(i);
				if(npHInfo.handle == handle && 4 == npHInfo.state)
				{
					npHInfo.sendcount++;
					byte[] buf = new byte[1024];
					send(handle,(short)5,buf,1024,false,true);
				}
			}
		}finally {
			lockerNettest.unlock();
		}
		return 0;
	}

	@Override
	public int OnNettestRecv(short handle,short cmd,byte[] pdu,int len)
	{
		if(6 == cmd)
		{
			lockerNettest.lock();
			try{
				for(int i=0;i<mArrNettestNPHandle.size();i++){
					NetTestNPHandleInfo npHInfo = mArrNettestNPHandle.get(i);
					if(npHInfo.handle == handle && 4 == npHInfo.state)
					{
						npHInfo.recvcount++;
					}
				}
			}finally {
				lockerNettest.unlock();
			}

		}
		return 0;
	}

	@Override
	public int OnNettestError(int nErrcode,short handle)
	{
		lockerNettest.lock();
		try{
			for(int i=0;i<mArrNettestNPHandle.size();i++){
				NetTestNPHandleInfo npHInfo = mArrNettestNPHandle.get(i);
				if(npHInfo.handle == handle)
				{
					npHInfo.cansend = false;
					npHInfo.state = 5;
				}
			}
		}finally {
			lockerNettest.unlock();
		}
		return 0;
	}

	private class NetTestResultRunnable implements Runnable{
 		public NetTestResultRunnable()
 		{

 		}
		@Override
		public void run() {
			while(mOnTest)
			{
				try{
					Thread.sleep(50);
					NetTestNPHandleInfo npHInfo;
					long dwStoptime = System.currentTimeMillis();
					long dwDuration = mNetTestTask.duration;
					long dwStarttime = mNetTestTask.starttime;
					if (System.currentTimeMillis() < dwStarttime + dwDuration) continue;

					for (int i=0;i<mArrNettestNPHandle.size();i++)
					{
						npHInfo = mArrNettestNPHandle.get(i);
						closePoint(npHInfo.handle);
						for (int k=0;k<mNetTestTask.arrResult.size();k++)
						{
							NetTestResult testResult = mNetTestTask.arrResult.get(k);
							if (npHInfo.handle != (short)(testResult.alltime))	continue;

							testResult.sent = npHInfo.sendcount;
							testResult.lost = npHInfo.sendcount - npHInfo.recvcount;
							testResult.average = (npHInfo.recvcount * NetTestPackLen * 1000L) / (dwStoptime - dwStarttime + 1);
							break;
						}

						for (int j=0;j<mNetTestTask.arrResult.size();j++)
						{
							NetTestResult result = mNetTestTask.arrResult.get(j);
						}
					}

					mOnTest = false;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

	}
}
