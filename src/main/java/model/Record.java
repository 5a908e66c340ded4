/*
 * Mutable holder of a count, a weight and a label with plain accessors and no validation; a new
 * Record holds 0, 0.0 and a null label.
 */
package model;

public class Record {

	private int count;
	private double weight;
	private String label;

	public Record() {
	}

	public int getCount() {
		return count;
	}

	public double getWeight() {
		return weight;
	}

	public String getLabel() {
		return label;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
