/*
 * Mutable bean for a tag: a name, a resource id and a read-only flag. toString returns the bare
 * name, which is null until setName is called.
 */
package store;

/**
 * A tag that a night can carry ("alcohol", "cold", ...). Read-only tags are the defaults from
 * R.array.tags. An id below 0 means not saved yet.
 */
public class Tag {

	private long id = -1;
	private String name;
	/**
	 * Stored as given; the store test saves 7 and reads 7 back.
	 */
	private int resourceId;
	private boolean readOnly;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getResourceId() {
		return resourceId;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	@Override
	public String toString() {
		return name;
	}
}
