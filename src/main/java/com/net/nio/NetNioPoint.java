package com.net.nio;

import android.util.Log;

import com.R;
import com.base.msfoundation.DataTypeConvert;
import com.base.msfoundation.MSProtoBuffer;
import com.base.msfoundation.WHLog;
import com.base.util.ResValue;
import com.net.niointerface.INetNioPoint;
import com.net.niointerface.INetNioSink;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class NetNioPoint implements INetNioPoint {
	static {
		System.setProperty("java.net.preferIPv6Addresses", "false");
	}
	protected static final int CONNECT_TIMEOUT = 5000; // 连接超时
	protected static final int READ_TIMEOUT = 5000; // 读取超时
	protected static final int RECONNECT_TIME = 20 * 1000; // 重连 单位:毫秒
	protected static final int RECONNECT_TIME_SECOND = 20; // 重连 单位:秒

	public static final int READ_BUFF_SIZE = 65531;
	public static final short TCP_UNSEND_DURATION = 5 * 1000;// 5秒

	private LinkedList<SendData> mListSendData = new LinkedList<SendData>(); // 发包数据队列
	private ReentrantLock mLockerNioSender = new ReentrantLock();

	// 数据
	private short mNP_Handle = -1;
	private short mNP_PeerHandle = -1;
	private long mRandKey = 0;
	private char mConnType = 0xff;
	private short mConnIndex = 0;
	private String mServerIp = "";
	private int mServerPort = 0;
	private long mUserID = 0;

	// 接口对象
	private INetNioSink mNetNioSink;

	// IO
	private Selector mSelector = null;
	private SocketChannel mSocketChannel = null;
	private SelectionKey mSelectKey = null;

	// 状态
	protected final byte INITIAL = 0; // 初始状态
	protected final byte CONNECT = 1; // 连接状态
	protected final byte RUNNING = 2; // 运行状态
	protected final byte AUTHED = 3; // 身份验证通过
	private byte STATE = INITIAL;
	private boolean mOnWork = true;// 如果关闭，则线程停止工作
	private long mCheckTime = System.currentTimeMillis();
	private long mSendtime = System.currentTimeMillis();

	// 接收数据缓冲区
	private byte[] mbtRecDataPool = new byte[262124];
	private int miRecDataPoolLen = 0;


	private boolean mbSend = false;
	private boolean mbRecv = false;

	private int miSendCount = 0;
	
	private int mRef=0;

	long lsendtime = System.currentTimeMillis();
	long ltimewrite = System.currentTimeMillis();


	public NetNioPoint(INetNioSink callback) {
		mNetNioSink = callback;
		assert (mNetNioSink != null);
	}

	@Override
	protected void finalize() {
	}

	public void setID(long i) {
		mUserID = i;
	}

	public long getID() {
		return mUserID;
	}

	public long getRandkey() {
		return mRandKey;
	}

	@Override
	public short getHandle() {
		return mNP_Handle;
	}

	public short getPeerHandle() {
		return mNP_PeerHandle;
	}

	public String getPeerip() {
		return mServerIp;
	}

	public char getConnType() {
		return mConnType;
	}

	public short getIndex() {
		return mConnIndex;
	}

	// mCmdConn req
	public boolean isReady() {
		return (STATE == AUTHED);
	}

	public void setSendBufSize(int isize, char connType) {
		if (mSocketChannel == null)
			return;

		if (getConnType() == '\u0001') {
			try {
				mSocketChannel.socket().setSendBufferSize(isize);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 *设置链接的线程优先级。
	 */
	public void setPointPriority(int pri) {
		android.os.Process.setThreadPriority(pri);
	}

	public int open(String ip, int port, char pType, short connindex) {
		mServerIp = ip;
		mServerPort = port;
		mConnType = pType;
		mConnIndex = connindex;
		if ('\u0005' == getConnType()) {
			mRecvBuffer = ByteBuffer.allocate(8 * 1024);// 接收图像
		} else {
			mRecvBuffer = ByteBuffer.allocate(512);
		}

		STATE = CONNECT;
		mCheckTime = System.currentTimeMillis();

		if (mNioRunnable == null)
			mNioRunnable = new NioRunnable();
		if (mNioRunnable == null)
			return -4524;
		if (mThread==null){
			mOnWork = true;
			mThread = new Thread(mNioRunnable);
			mThread.start();
		}
		return 0;
	}
	
	public int getRef(){
		return mRef;
	}
	
	public int addRef(){
		mRef++;
		return mRef;
	}
	
	public int releaseRef(){
		mRef--;
		return mRef;
	}

	public void stopPoint() {
		STATE = INITIAL;
		mOnWork = false;
		mThread = null;
		mNioRunnable=null;
	}

	public void setNPHandle(short handle) {
		mNP_Handle = handle;
	}

	public int send(short cmd, byte[] data, int len, boolean arrivedifudp) {
		SendData sData = new SendData();
		sData.len = len;
		sData.data = data;
		mLockerNioSender.lock();
		try {
			this.mListSendData.add(sData);
		} finally {
			mLockerNioSender.unlock();
		}
		return 0;
	}

	// 内部消息：加上2字节长度头后入队
	private int send(short cmd, byte[] data, int len, boolean arrivedifudp,
			boolean isInnerMsg) {
		if (AUTHED == STATE) {
			SendData sData = new SendData();
			sData.len = len + 2;
			sData.data = new byte[sData.len];
			MSProtoBuffer.writeShort(sData.data, 0, (short) len);

			if (data != null && len > 0) {
				System.arraycopy(data, 0, sData.data, 2, len);
			}

			mLockerNioSender.lock();
			try {
				this.mListSendData.add(sData);
			} finally {
				mLockerNioSender.unlock();
			}

		}
		return 0;
	}

	private ByteBuffer mRecvBuffer = null;
	private ByteBuffer mSendBuffer = ByteBuffer.allocate(262124);
	private Thread mThread = null;
	private NioRunnable mNioRunnable = null;
	
 
	
	class NioRunnable implements Runnable{
		

		@Override
		public void run() {
			if (getConnType() == '\u0001') {
				android.os.Process
						.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			}

			while (mOnWork) {
				try {
					if (CONNECT == STATE) {
						connect();
						Thread.sleep(20);
					} else if (RUNNING == STATE || AUTHED == STATE) {
						running();
					} else {
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
					}

					checkTime();
				} catch (Exception e) {
					STATE = INITIAL;
					e.printStackTrace();
					if (mNetNioSink != null)
						mNetNioSink.OnError(DataTypeConvert
								.shortToInt((short) -1), mNP_Handle);
				}
			}

			release();
		}
		
	}

	
	private void running() {
		// 整个方法一般情况下是不退出的
		if (!mOnWork) {
			return;
		}
		try {
			int icount = 0;
			mbSend = false;
			mbRecv = false;
			int iret = 0;
			// 读写
			while (mSelector.select() > 0 && mOnWork) {

				mbSend = mbRecv = false;
				Iterator<SelectionKey> iterator = mSelector.selectedKeys()
						.iterator();

				while (iterator.hasNext() && mOnWork) {
					SelectionKey key = (SelectionKey) iterator.next();
					iterator.remove();
					if (key == null) {
						continue;
					}

					if (key.isWritable() && STATE == AUTHED) {
						iret = writeBuf(key);
					
					}

					if (iret != 0)
						break;
					
					if (key.isReadable()) {
						iret = readBuf(key);
					}
					if (iret != 0)
						break;
				}
				if (iret != 0)
					break;

				if (mbSend || mbRecv) {
					if (icount++ > 10) {
						icount = 0;
						Thread.sleep(3);
					}
				} else {
					icount = 0;
					Thread.sleep(6);
				}
				if (!mbRecv) // 如果收到消息，就不再检查
					checkTime();
			}
			if (iret != 0) {
				STATE = 0;
				if (mNetNioSink != null) {
					mNetNioSink.OnError(DataTypeConvert.shortToInt((short) (iret)),mNP_Handle);
				}
			}

			if (!mbSend && !mbRecv && iret == 0) {
				Thread.sleep(10);
			}
		} catch (Exception e) {
			STATE = 0;
			e.printStackTrace();
			if (mNetNioSink != null) {
				mNetNioSink.OnError(DataTypeConvert.shortToInt((short) -4530),
						mNP_Handle);
			}
		}
	}

	private int readBuf(SelectionKey selectionKey) throws IOException {
		int iret = 0;
		SocketChannel client = (SocketChannel) selectionKey.channel();
		mRecvBuffer.clear();
		int count = 0;
		if (getConnType() == '\u0001') {
			long endTime = System.currentTimeMillis();

			count = client.read(mRecvBuffer);
		} else if (getConnType() == '\u0005') {
			count = client.read(mRecvBuffer);
		} else {
			count = client.read(mRecvBuffer);
		}

		if (count < 0) {
			iret = -4532;
		} else {
			if (count == 0) {
				iret = 0;
			} else {
				byte[] data = mRecvBuffer.array();
				iret = recvHandler(data, count, iret);
				if (iret == 0) {
					mCheckTime = System.currentTimeMillis();
					mbRecv = true;
				}
			}
			mRecvBuffer.flip();
		}
		return iret;
	}

	public int writeBuf(SelectionKey selectionKey) throws Exception {
		int iret = 0;

		SendData sendData = null;
		mLockerNioSender.lock();
		try {
			if (this.mListSendData.size() > 0) {
				sendData = this.mListSendData.removeFirst();
			}
		} finally {
			mLockerNioSender.unlock();
		}

		if (sendData == null) {
			if (mNetNioSink != null
					&& (getConnType() == '\u0005' || getConnType() == '\u0003')
					&& getIndex()==0) {
				mNetNioSink.OnSend(0, mNP_Handle);
			}

		} else {

			int lenWrite = 0;
			mSendBuffer.clear();
			if (this.getConnType() == '\u0001') {
				SocketChannel client = (SocketChannel) selectionKey.channel();
				mSendBuffer = ByteBuffer.wrap(sendData.data,0,sendData.len);
				lenWrite = client.write(mSendBuffer);

			} else if (this.getConnType() == '\u0005' && getIndex()==0) {
				SocketChannel client = (SocketChannel) selectionKey.channel();
				mSendBuffer = ByteBuffer.wrap(sendData.data,0,sendData.len);
				lenWrite = client.write(mSendBuffer);
			} else {
				SocketChannel client = (SocketChannel) selectionKey.channel();
				mSendBuffer = ByteBuffer.wrap(sendData.data,0,sendData.len);
				lenWrite = client.write(mSendBuffer);
				if(getConnType()=='\u0003')
				WHLog.e("NetNioPoint","send scrshare data");
			}

			if (lenWrite == sendData.len) {
				mbSend = true;
				iret = 0;
			} else {
				SendData rest = new SendData();
				rest.len = sendData.len - lenWrite;
				rest.data = new byte[rest.len];
				System.arraycopy(sendData.data, lenWrite, rest.data, 0, rest.len);
				mLockerNioSender.lock();
				try {
					this.mListSendData.addFirst(rest);
				} finally {
					mLockerNioSender.unlock();
				}
				iret = 0;
			}
		}

		return iret;
	}

	private int recvHandler(byte[] bufrecv, int Len, int iret) {
		int ret = 0;
		try {
			do {
				if (miRecDataPoolLen > 0 && mbtRecDataPool == null) {
					String strError = new String(
							"NetNioPoint mbtRecDataPool == null");
					throw new Exception(strError);
				}
				int irecLen = Len + miRecDataPoolLen;
				if (irecLen < 2) {
					break;
				}

				// 分析包
				int ihandleLen = 0;
				byte[] recData = new byte[irecLen];

				if (miRecDataPoolLen > 0) {
					assert (mbtRecDataPool != null);
					System.arraycopy(mbtRecDataPool, 0, recData, 0,
							miRecDataPoolLen);
				}
				if (Len > 0)
					System.arraycopy(bufrecv, 0, recData, miRecDataPoolLen, Len);

				do {
					if (irecLen - ihandleLen <= 2) {
						break;
					}
					int dataLen = DataTypeConvert.shortToInt(MSProtoBuffer
							.readShort(recData, ihandleLen));
					if (dataLen < 2) {
						ret = -5513;
						return ret;
					}
					int icurLen = dataLen + 2;
					if (icurLen > irecLen - ihandleLen)
						break;

					// 放到内存缓冲，以便可以包合并（服务器组包发，可能导致一个recv中有两个包数据）
					short cmd = MSProtoBuffer.readShort(recData, ihandleLen + 2);
					if (259 == cmd) { // 转发seq=0x0103鉴权验证成功
						byte[] dataHandler = new byte[icurLen];
						System.arraycopy(recData, ihandleLen, dataHandler, 0,
								icurLen);
						MSProtoBuffer readStream = new MSProtoBuffer(
								dataHandler, icurLen, true);
						readStream.readShort();
						readStream.readShort();
						this.mNP_PeerHandle = readStream.readShort();
						this.mRandKey = readStream.readLong();
						STATE = AUTHED;
						if (this.mNetNioSink!= null) {

							InetSocketAddress isa = new InetSocketAddress(
									mServerIp, mServerPort);
							if ('\u00fd' == mConnType)
								ret = this.mNetNioSink.OnNettestConnect(
										this.mNP_Handle, isa);

							else
								ret = mNetNioSink.OnConnect(DataTypeConvert
										.shortToInt((short) 0), isa,
										mNP_Handle);
						}
					} else if (260 == cmd) { // 回复心跳
						byte[] btKeeplive = new byte[32];
						MSProtoBuffer writeStream = new MSProtoBuffer(
								btKeeplive, btKeeplive.length, false);
						writeStream.writeShort((short) 261);
						send((short) 261, btKeeplive,
								writeStream.tell(), false, true);
					} else if (261 == cmd) {

					} else if (6 == cmd) { // 测试链接时dly上报
						if (this.mNetNioSink != null) {
							byte[] dataHandler = new byte[icurLen];
							System.arraycopy(recData, ihandleLen, dataHandler,
									0, icurLen);
							ret = this.mNetNioSink.OnNettestRecv(mNP_Handle,
									cmd, dataHandler, icurLen);
						}
					} else if (2 == cmd) {

					} else {
						if (this.mNetNioSink != null) {
							byte[] dataHandler = new byte[icurLen];
							System.arraycopy(recData, ihandleLen, dataHandler,
									0, icurLen);
							
							ret = mNetNioSink.OnRecv(iret, dataHandler,
									icurLen, mNP_Handle, cmd, dataLen);
							
						}

					}

					ihandleLen += icurLen;
					if (ret != 0)
						return ret;
				} while (true);

				miRecDataPoolLen = irecLen - ihandleLen;
				if (mbtRecDataPool == null || mbtRecDataPool.length < miRecDataPoolLen) {
					mbtRecDataPool = new byte[miRecDataPoolLen];
				}
				System.arraycopy(recData, ihandleLen, mbtRecDataPool, 0,
						miRecDataPoolLen);
				return ret;
			} while (true);

			if (mbtRecDataPool == null) {
				if (miRecDataPoolLen != 0) {
					String strError = new String(
							"NetNioPoint miRecDataPoolLen!=0");
					throw new Exception(strError);
				}
				mbtRecDataPool = new byte[Len];
			}
			// 保存这次没处理完的包
			if (Len > 0) {
				System.arraycopy(bufrecv, 0, mbtRecDataPool, miRecDataPoolLen,
						Len);
				miRecDataPoolLen += Len;
			}
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			ret = -4523;
		}
		return ret; // 协议解析错误
	}

	private void connect() {
		if (mServerIp == null || mServerIp.isEmpty() || mServerPort == 0) {
			STATE = 0;
			if (mNetNioSink != null) {
				mNetNioSink.OnError(DataTypeConvert
						.shortToInt((short) -5510), mNP_Handle);
			}
		} else {
			InetSocketAddress isa = new InetSocketAddress(mServerIp,
					mServerPort);

			close();
			try {
				mSocketChannel = SocketChannel.open();
				mSocketChannel.socket().setTcpNoDelay(false);
				mSocketChannel.socket().setKeepAlive(true);
				mSocketChannel.socket().connect(isa, CONNECT_TIMEOUT);

				if (getConnType() == '\u0001')
					setSendBufSize(8 * 1024, '\u0001');

				mSocketChannel.socket().setSoTimeout(READ_TIMEOUT);
				mSocketChannel.configureBlocking(false);

				mSelector = Selector.open();
				mSelectKey = mSocketChannel.register(mSelector,
						SelectionKey.OP_READ | SelectionKey.OP_WRITE);

				if (mSocketChannel.isConnected()) {
					String msg1 = String.format(
							"connect_3 ip=%s,port=%d,type=%d,index=%d, handle=%d",
							mServerIp, mServerPort, (int) getConnType(), getIndex(),
							mNP_Handle);
					Log.e("NetNioPoint", msg1);
					
					
					STATE = RUNNING;
					byte[] szbuf = new byte[64];
					MSProtoBuffer writeStream = new MSProtoBuffer(szbuf,
							szbuf.length, false);
					writeStream.writeShort((short) 0);
					writeStream.writeShort((short) 258);
					writeStream.writeShort(this.mNP_Handle);
					writeStream.writeByte((byte) mConnType);
					writeStream.writeShort(mConnIndex);
					int iLen = writeStream.tell();
					MSProtoBuffer.writeShort(szbuf, 0, (short) (iLen - 2));
					
					ByteBuffer sendBuf = ByteBuffer.wrap(szbuf, 0, iLen);
					
					int size = sendBuf.remaining();
					
					
					int ret = mSocketChannel.write(sendBuf);
				
					if (size != ret) {
						String strError = new String(
								"NetNioPoint connect  sChannel.write error");

						throw new Exception(strError);
					}

				} else {
					STATE = INITIAL;
					if (mNetNioSink != null) {
						mNetNioSink.OnConnect(DataTypeConvert
								.shortToInt((short) -4533), isa, mNP_Handle);
					}
					Log.e("NetNioPoint",
							new StringBuffer(ResValue
									.getString(R.string.netniopoint_server_connect_failed))
									.toString());
				}
			} catch (Exception e) {
				close();
				STATE = INITIAL;
				if (mNetNioSink != null) {
					mNetNioSink
							.OnConnect(DataTypeConvert
									.shortToInt((short) -4522), isa,
									mNP_Handle);
				}
				e.printStackTrace();
				Log.e("NetNioPoint",
						new StringBuffer(ResValue
								.getString(R.string.netniopoint_server_connect_error))
								.toString());
			}
		}
	}

	public void close() {
		try {
			STATE = INITIAL;
			if (mSocketChannel != null) {
				mSocketChannel.socket().close();
				mSocketChannel.close();
				mSocketChannel = null;
			}

			if (mSelector != null) {
				mSelector.close();
				mSelector = null;
			}
			miRecDataPoolLen = 0;
			mbtRecDataPool = null;
		} catch (IOException e) {
			e.printStackTrace();
			miRecDataPoolLen = 0;
			mbtRecDataPool = null;
		}

	}

	private void closeKey(SelectionKey key) {
		if (null != key) {
			key.cancel();
			try {
				key.channel().close();
			} catch (Exception e) {
				e.printStackTrace();
				String strExp = new String("closeKey Exception ");
				strExp.concat(e.toString());
				Log.d("NetNioPoint", strExp);
				for (int iloop = 0; iloop < 5 && mOnWork; iloop++) {
					Wait(4000);
				}
			}
		}
		close();
	}

	private void Wait(long dw) {
		try {
			this.wait(dw);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void release()// 线程
	{
		mLockerNioSender.lock();
		try {
			this.mListSendData.clear();
			close();
		} finally {
			mLockerNioSender.unlock();
		}
	}
	
	
	private  long mTimeKeepLiveReq=System.currentTimeMillis();
	// 检测超时
	private void checkTime() {

		long tickCount = System.currentTimeMillis();
		long duration = tickCount - mCheckTime;
		if (duration > 15000) {//当超时15s判断链接死亡
			if (mNetNioSink != null) {
				mNetNioSink.OnError(DataTypeConvert
						.shortToInt((short) -4527), mNP_Handle);
			}
			mCheckTime = System.currentTimeMillis();
		} else if (duration > 5000) {
			if(System.currentTimeMillis()-mTimeKeepLiveReq>5000){ //5s
				byte[] btKeeplive = new byte[2];
				MSProtoBuffer writeStream = new MSProtoBuffer(btKeeplive,
						btKeeplive.length, false);
				writeStream.writeShort((short) 260);
				send((short) 260, btKeeplive, 2, false,
						true);
				mTimeKeepLiveReq=System.currentTimeMillis();
			}	
			
		}
	}

	

	static class SendData {
		byte[] data;
		int len;
	}
}
