/*
 * Keeps one ReentrantLock per long key in a map guarded by mReenLocker, so lookups and count
 * changes are atomic. A key must be registered with addLocker before lock has any effect. lock
 * then takes or waits on that key's lock, mRef counts the holder and the waiters, and unlock
 * lowers the count and releases the lock. An entry is dropped once its count goes below zero,
 * through unlock or removeLocker.
 */
package com.base.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 某个关键词的锁
 *
 */
public class WHKeyLocker {
    /**
     * mRef is 0 after registration, 1 while the lock is held, and one higher for each waiting
     * thread.
     */
    static class KeyLockerInfo {
        ReentrantLock locker = null;
        int mRef = 0; // 使用计数
    };

    private HashMap<Long, KeyLockerInfo> mMapLocker = new HashMap<Long, KeyLockerInfo>();
    private ReentrantLock mReenLocker = new ReentrantLock();

    public WHKeyLocker() {
    }

    public void clear() {
        // Keys are copied under the map lock and removed afterwards, so the map never changes
        // during iteration. Example: an entry at 0 falls to -1 and is removed, but one at 2 only
        // falls to 1 and stays.
        ArrayList<Long> arrKey = new ArrayList<Long>();

        mReenLocker.lock();
        try {
            Iterator<Map.Entry<Long, KeyLockerInfo>> it = mMapLocker.entrySet()
                    .iterator();
            while (it.hasNext()) {
                Map.Entry<Long, KeyLockerInfo> entry = it.next();
                arrKey.add(entry.getKey());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mReenLocker.unlock();
        }

        for (Long key : arrKey) {
            removeLocker(key);
        }
    }

    /**
     * 添加一个锁 对于每个Key只存在一个锁对象。默认引用计数为0
     * 
     * @param key
     */
    public void addLocker(long key) {
        mReenLocker.lock();
        try {
            if (mMapLocker.containsKey(key)) {
                // Re-adding a key keeps its existing lock and count.
                return;
            } else {
                KeyLockerInfo linfo = new KeyLockerInfo();
                linfo.locker = new ReentrantLock();
                mMapLocker.put(key, linfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mReenLocker.unlock();
        }
    }

    /**
     * 删除单个锁，对于每个Key只存在一个锁对象
     * 
     * @param key
     */
    public void removeLocker(long key) {
        mReenLocker.lock();
        try {
            if (mMapLocker.containsKey(key)) {
                KeyLockerInfo linfo = mMapLocker.get(key);
                // A fresh entry at 0 becomes -1 here and is removed. Its lock is released first
                // only if it is locked.
                linfo.mRef--;
                if (linfo.mRef < 0) {
                    if (linfo.locker.isLocked()) {
                        linfo.locker.unlock();
                    }

                    mMapLocker.remove(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mReenLocker.unlock();
        }

    }

    /**
     * 对某个事件加锁
     * 
     * @param key
     */
    public void lock(long key) {
        KeyLockerInfo linfo = null;
        mReenLocker.lock();
        try {
            if (mMapLocker.containsKey(key)) {
                linfo = mMapLocker.get(key);

                if (linfo.mRef == 0) {
                    // 未被加锁
                    linfo.locker.lock();
                    linfo.mRef++;
                    return;
                } else {
                    if (linfo.mRef < 0) {
                        // 无效数据,移除
                        linfo.locker.unlock(); // 会抛异常不
                        mMapLocker.remove(key);

                        // A negative count marks a stale entry, which is replaced by a new lock
                        // that the caller already holds with count 1.
                        KeyLockerInfo linfonew = new KeyLockerInfo();
                        linfonew.locker = new ReentrantLock();
                        linfonew.locker.lock();
                        linfonew.mRef++;
                        mMapLocker.put(key, linfonew);
                        return;
                    }
                    // Example: the holder left the count at 1; this caller raises it to 2, then
                    // blocks below until unlock.
                    linfo.mRef++;
                }
            } else {
                // For a key never added, no lock is taken at all.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mReenLocker.unlock();
        }

        // 这个锁被其他线程加锁
        try {
            // Waiting on the key lock happens after the map lock is released, so a busy key does
            // not stall other keys. mRef is raised under the map lock before waiting.
            if (linfo != null && linfo.mRef > 0) {
                linfo.locker.lock();

                if (linfo.mRef == 0) {
                    // 锁已释放的情况，不会出现，因为下面释放锁时会清理数据
                    linfo.locker.unlock();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放key的锁
     * 
     * @param key
     */
    public void unlock(long key) {
        // Example: a count of 2 falls to 1 and the release lets a waiter through. A count of 1
        // falls to 0 and the entry stays. A count of 0 falls to -1 and the entry is removed.
        mReenLocker.lock();
        try {
            if (mMapLocker.containsKey(key)) {
                KeyLockerInfo linfo = mMapLocker.get(key);

                linfo.mRef--;

                // 多线程场景下，可能会出现由于解锁失败，而在map中删除数据的问题
                if (linfo.mRef >= 0) {
                    linfo.locker.unlock();
                } else if (linfo.mRef < 0) {
                    linfo.locker.unlock();
                    mMapLocker.remove(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mReenLocker.unlock();
        }
    }
}
