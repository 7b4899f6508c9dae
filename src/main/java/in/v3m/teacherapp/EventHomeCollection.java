// One holiday of the school calendar (date as EVAdapter's day_string, name, type, remarks) and the list EventActivity shows.
package in.v3m.teacherapp;

import java.util.ArrayList;

public class EventHomeCollection {
	public String date, name, type, remarks;

	public static ArrayList<EventHomeCollection> eventdata_collection_arr = new ArrayList<EventHomeCollection>();

	public EventHomeCollection(String date, String name, String type, String remarks) {
		this.date = date;
		this.name = name;
		this.type = type;
		this.remarks = remarks;
	}
}
