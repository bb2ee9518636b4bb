/*
 * Estimates what share of all CPU time one Linux process uses by reading cumulative tick counters
 * from /proc/<pid>/stat and /proc/stat and differencing each sample against the one before it.
 * isTimeToPick spaces samples more than a second apart, pickOne returns the rate, and is2High2Run
 * turns a stream of rates into a single alarm. The previous snapshots, last pick time and counter
 * are per-instance state with no locking.
 */
package com.base.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

//先拿到一份cpu 数据，隔1s 再拿第二份，然后通过以下方法，得到进程的cpu占用率.
//当占用率超出期望值时加1, 否则减1
//计数达到15时， 认为占用过高.

public class CPUMonitor
{
	private CPU mLastCpu = null;
	private CPUofProc mLastCpuProc = null;
	private long mLastPickTime = 0;
	private int mCount = 0;
	
	private int mPid;
	
	public CPUMonitor(int pid)
	{
		mPid = pid;
	}
	
	public void resetCount()
	{
		mCount = 0;
	}

	
	/**
	 * Reads both snapshots, computes the rate against the stored pair, then stores the new pair;
	 * returns 0 on the first call and on any exception, in which case the stored pair and pick
	 * time stay as they were.
	 */
	public float pickOne() throws InterruptedException
	{
		float result = 0;
		try {
			CPU newcpu = new CPU();
			CPUofProc newcpuofproc = new CPUofProc(mPid);
			
			newcpu.fillCPU();
			newcpuofproc.fillCPUofProc();
			
			if(mLastCpu != null && mLastCpuProc != null)
				result = cpuRateOfProc(mLastCpu, newcpu, mLastCpuProc, newcpuofproc);
			else
			{
				result = 0;
			}//先后次序不能错
			
			mLastCpu = newcpu;
			mLastCpuProc = newcpuofproc;
			mLastPickTime = System.currentTimeMillis();
			
		} catch (Exception e) {
			result = 0;
		}
		
		
		return result;
	}
	
	/**
	 * The counter never drops below 0; e.g. at 14, one reading above efficiency makes 15, which
	 * resets it to 0 and returns true.
	 */
	public boolean is2High2Run(float cpurate, float efficiency )
	{
		float gap = cpurate - efficiency;
		if(gap <= 0 )
		{
			if( mCount > 0)
				mCount--;
		}
		else
		{
			mCount++;
		}
		//达到15次时重置计数并返回true
		if(mCount >= 15)
		{
			resetCount();
			return true;
		}
		return false;
	}
	
	/**
	 * mLastPickTime starts at 0, so the first check is true for any current wall-clock time.
	 */
	public boolean isTimeToPick(long now)
	{
		long gap = now - mLastPickTime;
		return gap > 1000;
	}
	// 计算指定ID进程占用CPU情况
	// 为了算占用率，你最好预先采一次record < 当前时间，然后隔一段时间再采样。
	private static class CPUofProc
	{
		int utime = 0;
		int stime = 0;
		int cutime  = 0;
		int cstime = 0;
		int pid = 0;
		
		public CPUofProc(int i)
		{
			pid = i;
		}
		
		public void fillCPUofProc()
		{
			String fileName = "/proc/"+Integer.toString(pid)+"/stat";
			String[] arr = getStringFromFile(fileName).split("\\s+");
			// Whitespace-split fields 13 to 16 are utime, stime, cutime and cstime in clock ticks,
			// following the proc(5) stat layout.
			utime = Integer.parseInt(arr[13]);
			stime = Integer.parseInt(arr[14]);
			cutime = Integer.parseInt(arr[15]);
			cstime = Integer.parseInt(arr[16]);
		}
		public int sum()
		{
			return utime + stime + cutime + cstime;
		}


	}

	private static class CPU
	{
		int user = 0;
		int nice = 0;
		int system = 0;
		int idle = 0;
		int iowait = 0;
		int irq = 0;
		int softtirq = 0;
		int stealstolen = 0;
		int guest = 0;
		
		public CPU()
		{
		}
		
		public void fillCPU()
		{
			String fileName = "/proc/stat";
			// Lines are joined with no separator, and only indices 1 to 9, the counters after the
			// leading cpu label of the first line, are read.
			String[] arr = getStringFromFile(fileName).split("\\s+");
			user = Integer.parseInt(arr[1]);
			nice = Integer.parseInt(arr[2]);
			system = Integer.parseInt(arr[3]);
			idle = Integer.parseInt(arr[4]);
			iowait = Integer.parseInt(arr[5]);
			irq = Integer.parseInt(arr[6]);
			softtirq = Integer.parseInt(arr[7]);
			stealstolen = Integer.parseInt(arr[8]);
			guest = Integer.parseInt(arr[9]);
		}
		public int sum()
		{
			return user + nice + system + idle + iowait + irq+ softtirq+ stealstolen+ guest;
		}

	}
	
	// 读取文件内容，各行直接拼接
	public static String getStringFromFile(String filePath) 
	{
		// A missing file is only logged; opening it then throws, the trace is printed and an empty
		// string is returned, so the callers' parsing throws and pickOne yields 0.
		File fl = new File(filePath);
		String ret = "";
		if(!fl.exists())
			System.err.println("Can't Find " + filePath);
		try {
			BufferedReader in = new BufferedReader(new FileReader(fl));
			String line = null;
			while ((line = in.readLine()) != null) {
				ret = ret + line;
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Process tick delta over total tick delta, e.g. 50 of 400 ticks gives 0.125; results are
	 * clamped to 0 to 0.9999, a zero total with a positive process delta gives 0.9999, and 0/0
	 * yields NaN.
	 */
	private float cpuRateOfProc(CPU c1, CPU c2, CPUofProc cp1, CPUofProc cp2) {
		float x = cp2.sum() - cp1.sum();
		float y = c2.sum() - c1.sum();
		float r = (x / y);
		return (r < 0) ? 0 : ( r>1 ? 1-0.0001f : x / y);
	}
}
