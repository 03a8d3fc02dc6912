/*
 * Mutable value holder for a vote entry, with an id, a placing, a selected value and a vote count,
 * all set at construction and changeable through setters.
 */
package com.fenmenix.phoneclassroom.model.expand;

public class VoteOrderResource {

	private long id;
	private int placing;
	private int selected;
	private int voteCount;

	public VoteOrderResource(long id, int placing, int selected, int voteCount) {
		this.id = id;
		this.placing = placing;
		this.selected = selected;
		this.voteCount = voteCount;
	}

	@Override
	public String toString() {

		String info = "";
		info += "\nid = " + id;
		info += "\nplacing = " + placing;
		info += "\nselected = " + selected;
		info += "\nvoteCount = " + voteCount;
		return info;

	}

	public long getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPlacing() {
		return placing;
	}

	public void setPlacing(int placing) {
		this.placing = placing;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	public int getVoteCount() {
		return voteCount;
	}

	public void setVoteCount(int voteCount) {
		this.voteCount = voteCount;
	}

}
