package com.util;

/**
 * Singly linked list whose head is firstNode. firstNode and lastNode are either both null or both
 * set, and isEmpty checks only firstNode.
 */
public class myqueue {

	private Node firstNode;
	private Node lastNode;
	private Node searchNode;
	private String name;

	public myqueue(String listName) {
		name = listName;
		firstNode = lastNode = null;
	}

	public myqueue() {
		firstNode = lastNode = null;
	    }

	/**
	 * Inserts at the head. Paired with getqueue (takes the tail), this gives FIFO order. Paired
	 * with popqueue (takes the head), it gives LIFO order.
	 */
	public synchronized void pushqueue(Object insertItem) {
		if (isEmpty())
		    firstNode = lastNode = new Node(insertItem);
		else {
			firstNode = new Node(insertItem, firstNode);
		}
	}
	
	public synchronized void clearqueue() {
		firstNode = lastNode = null;
	    }

	public synchronized void putqueue(Object insertItem) {
	    pushqueue(insertItem);
    }

	public synchronized void addtailqueue(Object insertItem) {
	    pushqueue(insertItem);
    }

	/**
	 * Despite the name, this appends at the tail, after lastNode.
	 */
	public synchronized void addheadqueue(Object insertItem) {
		if (isEmpty())
		    firstNode = lastNode = new Node(insertItem);
		else {
			Node NewNode = new Node(insertItem);
			NewNode.nextNode = null;
			lastNode.nextNode = NewNode;
			lastNode = NewNode;
		}
	}

	/**
	 * Retrieve an object from the beginning of the list.
	 */
	public synchronized Object popqueue() {
		Object removeItem = null;

		if (isEmpty()) // first node is head of the list
		    return removeItem;

		removeItem = firstNode.data;

		if (firstNode == lastNode)
			firstNode = lastNode = null;
		else
			firstNode = firstNode.nextNode;

		return removeItem;
	}
	
	/**
	 * Removes the tail. The tail has no back link, so this walks the whole list and costs O(n).
	 */
	public synchronized Object getqueue() {
		Object removeItem = null;
		Node current;
		if (isEmpty()) // first node is head of the list
		    return removeItem;

		removeItem = lastNode.data;

		if (firstNode == lastNode)
			firstNode = lastNode = null;
		else {
			current = firstNode;
			// walk to the node just before the tail
			while(current.nextNode != lastNode) {
				current = current.nextNode;
			}
			lastNode = current;
			lastNode.nextNode = null;
		}
		return removeItem;
	}

	/**
	 * Peeks at the tail, the item getqueue would return next, without removing it.
	 */
	public synchronized Object readfirstqueue() {
		Object removeItem = null;

		if (isEmpty()) // first node is head of the list
			return removeItem; // FIFO order - so last node is first
		removeItem = lastNode.data;

		return removeItem;
	}

	public synchronized String getqstring() {
		// Throws NullPointerException when the queue is empty, because getqueue returns null.
		return getqueue().toString();
	}

	public synchronized boolean isEmpty() {
		return firstNode == null;
	}
	
	/**
	 * Returns the head item and moves the cursor on. Changing the list afterwards does not reset
	 * searchNode.
	 */
	public synchronized Object startsearchnode() {
		Object removeItem = null;
		if (isEmpty()) // first node is head of the list
			return removeItem;
		else	{
			searchNode = firstNode;
			removeItem = searchNode.data;
			searchNode = searchNode.nextNode;
		}
		return removeItem;
	}

	public synchronized Object getnextnode() {
		Object removeItem = null;
		if (searchNode == null)
			return removeItem;
		removeItem = searchNode.data;
		searchNode = searchNode.nextNode;
		return removeItem;
	}

}
