/*
 * A keyed task stack. A map gives lookup by key and a list keeps the order; pollTask takes from
 * the end, so the task added or re-added most recently comes out first.
 */
package com.drasaza.market.util.queue;

import com.drasaza.market.util.network.downloads.FileTask;

import java.util.ArrayList;
import java.util.HashMap;

public class TaskQueue<K, V extends FileTask> {

	private HashMap<K, V> map = new HashMap<K, V>();
	private ArrayList<V> taskList = new ArrayList<V>();

	/**
	 * 插入删除同名
	 * 
	 * @param key
	 * @return 是否已存在同名任务
	 */
	public boolean addTask(K key, V task) {
		boolean rtn = false;
		// When the key already exists, the stored task is kept and the new one is dropped; the
		// stored task moves to the end and true is returned.
		if (map.containsKey(key)) {
			V tmp = map.remove(key);
			taskList.remove(tmp);
			task = tmp;
			rtn = true;
		}
		map.put(key, task);
		taskList.add(taskList.size(), task);
		return rtn;
	}

	public boolean hasTask(K key) {
		return map.containsKey(key);
	}

	/**
	 * 拿出队列表尾的V
	 */
	public V pollTask() {
		V task = null;
		if (!isEmpty()) {
			task = taskList.get(taskList.size() - 1);
			taskList.remove(task);
			// The map entry is removed by the task's tag, so keys must equal tags for hasTask to
			// turn false after polling.
			map.remove(task.getTag());
		}
		return task;
	}

	public int size() {
		return taskList.size();
	}

	public boolean isEmpty() {
		return taskList.size() <= 0;
	}
}
