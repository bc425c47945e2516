/*
 * Fixed-capacity circular list in which add overwrites the oldest entry once full, and get indexes
 * from the oldest entry.
 */
package unnamed;

import java.util.Vector;

public class RingBuffer {
	private Vector items = new Vector();
	int head = 0;
	int tail = 0;
	int count = 0;

	public RingBuffer() {
		this(10);
	}

	public RingBuffer(int size) {
		items.setSize(size);
	}

	/**
	 * add() 缓冲区已满时覆盖最早的元素
	 * 
	 * @param item
	 *            Object
	 */
	public void add(Object item) {
		// When full, head moves forward one slot, dropping the oldest item before tail reuses its
		// slot.
		if (count == items.size()) {
			head++;
			if (head == items.size()) {
				head = 0;
			}
		} else {
			count++;
		}
		items.setElementAt(item, tail);
		tail++;
		if (tail == items.size()) {
			tail = 0;
		}
	}

	/**
	 * size()
	 * 
	 * @return int
	 */
	public int size() {
		return count;
	}

	/**
	 * get() 根据下标获取值
	 * 
	 * @param index
	 *            int
	 * @return Object
	 */
	public Object get(int index) {
		if (index >= size()) {
			return null;
		}
		// Maps a logical index to a slot. For example, with capacity 10, head 8 and index 3, slot
		// 11 wraps to 1.
		int idx = (index + head);
		if (idx >= items.size()) {
			idx -= items.size();
		}
		return items.elementAt(idx);
	}
}
