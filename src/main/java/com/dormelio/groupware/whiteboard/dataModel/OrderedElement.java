package com.dormelio.groupware.whiteboard.dataModel;

/**
 * An element with its order, sorted by the order; elements of the same
 * order keep apart by identity.
 */
public class OrderedElement implements Comparable<OrderedElement>
{
	private final Integer order;
	private final Object element;

	public OrderedElement(Integer order, Object element)
	{
		this.order = order;
		this.element = element;
	}

	public Object getElement()
	{
		return element;
	}

	public int compareTo(OrderedElement other)
	{
		int result = order.compareTo(other.order);
		if (result == 0 && element != other.element)
			result = Integer.compare(System.identityHashCode(element),
				System.identityHashCode(other.element));
		return result;
	}
}
