/*
 * Replaces CPUMonitor's sampling with a whole-device measure. Each call reads the current counters
 * and keeps them in fields, so the result is the busy share of the interval since the previous
 * successful pick.
 */
package com.base.util;

//整机 cpu 占用率：/proc/stat 首行 cpu 总计数，两次采样间 1 - 空闲增量/总增量.
//计数规则与 CPUMonitor 相同（is2High2Run）.
public class CPUMonitor4All extends CPUMonitor
{
	private long mLastIdle = -1;
	private long mLastTotal = 0;
	private long mLastPickTime = 0;

	public CPUMonitor4All(int pid)
	{
		super(pid);
	}

	/**
	 * Returns 0 on the first call and whenever /proc/stat cannot be read or parsed.
	 */
	@Override
	public float pickOne() throws InterruptedException
	{
		float result = 0;
		try {
			// arr[0] is the "cpu" label; 1..8 are user nice system idle iowait irq softirq steal
			// (guest time is already counted in user).
			String[] arr = getStringFromFile("/proc/stat").split("\\s+");
			long total = 0;
			for (int i = 1; i <= 8; i++)
				total += Long.parseLong(arr[i]);
			long idle = Long.parseLong(arr[4]) + Long.parseLong(arr[5]);

			// Example: if idle rises by 30 and total by 100 between samples, the result is 1 -
			// 30/100 = 0.7. The total > mLastTotal test avoids a zero divisor.
			if (mLastIdle >= 0 && total > mLastTotal)
				result = 1 - (float) (idle - mLastIdle) / (total - mLastTotal);

			mLastIdle = idle;
			mLastTotal = total;
			// Only a successful read moves this time, so after a failure isTimeToPick keeps
			// answering true.
			mLastPickTime = System.currentTimeMillis();
		} catch (Exception e) {
			result = 0;
		}
		return result;
	}

	@Override
	public boolean isTimeToPick(long now)
	{
		// This limits picks to at most one per second.
		return now - mLastPickTime > 1000;
	}
}
