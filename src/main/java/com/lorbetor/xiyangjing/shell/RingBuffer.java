/*
 * Fixed-size circular byte queue shared by a writing thread and a reading thread and guarded by
 * its own monitor. read blocks while it is empty and write blocks while it is full, and each side
 * wakes the other with notify.
 */
package com.lorbetor.xiyangjing.shell;

/**
 * 环形缓冲
 */
class RingBuffer {
    private byte[] buffer;
    /**
     * Index of the oldest unread byte. The next free slot is readPos + count, wrapped past the end
     * of the array.
     */
    private int readPos;
    private int count;

    public RingBuffer(int size) {
        this.buffer = new byte[size];
    }

    public int getCount() {
        synchronized(this) {
            return this.count;
        }
    }


    /**
     * Blocks until at least one byte is stored, then copies up to count bytes in at most two runs:
     * first to the array's end, then from its start. For example, with size 8, readPos 6, 4 bytes
     * stored and 5 requested, it copies 2 bytes, wraps readPos to 0, copies 2 more and returns 4.
     */
    public int read(byte[] buf, int offset, int count) throws InterruptedException {
        if(count + offset > buf.length) {
            throw new IllegalArgumentException("length + offset > buffer.length");
        } else if(count < 0) {
            throw new IllegalArgumentException("length < 0");
        } else if(count == 0) {
            return 0;
        } else {
            synchronized(this) {
                while(this.count == 0) {
                    this.wait();
                }

                int length = this.buffer.length;
                boolean notify = length == this.count;  // 缓冲区原本已满，读取后通知等待的写入方
                int totalRead = 0;

                while(count > 0 && this.count > 0) {
                    // 计算可以连续读取的最大区域
                    int mark = Math.min(length - this.readPos, this.count);
                    mark = Math.min(count, mark);
                    // 读取数据，修改参数
                    System.arraycopy(this.buffer, this.readPos, buf, offset, mark);
                    this.readPos += mark;
                    if(this.readPos >= length) {
                        this.readPos = 0;  // 回到缓冲区开头
                    }
                    this.count -= mark;
                    count -= mark;
                    offset += mark;
                    totalRead += mark;  // 已经读取的数量
                }

                if(notify) {
                    this.notify();
                }

                return totalRead;
            }
        }
    }

    /**
     * Stores only one contiguous run and returns its length, so callers loop until all bytes are
     * in. For example, with size 8, readPos 6 and 1 byte stored, the write position is 7 and only
     * 1 byte fits; the next call wraps to position 0 with room for 6.
     */
    public int write(byte[] buf, int offset, int count) throws InterruptedException {
        if(count + offset > buf.length) {
            throw new IllegalArgumentException("length + offset > buffer.length");
        } else if(count < 0) {
            throw new IllegalArgumentException("length < 0");
        } else if(count == 0) {
            return 0;
        } else {
            synchronized(this) {
                int length = this.buffer.length;
                boolean notify = this.count == 0;   // 缓冲区原本为空，写入后通知等待的读取方

                while(length == this.count) {
                    this.wait();
                }

                int writePos = this.readPos + this.count;
                int mark;

                if(writePos >= length) {
                    writePos -= length;
                    mark = this.readPos - writePos;
                } else {
                    mark = length - writePos;
                }

                mark = Math.min(mark, count);
                System.arraycopy(buf, offset, this.buffer, writePos, mark);
                offset += mark;
                this.count += mark;
                if(notify) {
                    this.notify();
                }

                return mark;
            }
        }
    }
}
