package com.util;

/**
 * One element of myqueue: the item and the link to the next node (null at the tail).
 */
class Node {
	Object data;
	Node nextNode;

	Node(Object object) {
		this(object, null);
	}

	Node(Object object, Node node) {
		data = object;
		// A null nextNode marks the tail.
		nextNode = node;
	}
}
