package com.RH.TypeNoteAdFree;

/**
 * One checklist entry: its name and its checked state as "0" or "1".
 */
public class ChecklistObject {
	private static int nextId = 1;
	private final int id;
	private String name = "";
	private String checked = "0";

	public ChecklistObject() {
		id = nextId++;
	}

	public int getId() { return id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getChecked() { return checked; }
	public void setChecked(String checked) { this.checked = checked; }
}
