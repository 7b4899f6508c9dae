/*
 * A plain holder of id, name, icon text and icon order for one dashboard entry, as built by
 * DashboardDataSource.
 */
package in.v3m.teacherapp;

public class DashboardDomain {
	private long id;
	 private String AppName;
	 private String AppIconText;
	 private android.R.integer AppIconOrder;
	 
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getAppName() {
		return AppName;
	}
	public void setAppName(String appName) {
		AppName = appName;
	}
	public String getAppIconText() {
		return AppIconText;
	}
	public void setAppIconText(String appIconText) {
		AppIconText = appIconText;
	}
	public android.R.integer getAppIconOrder() {
		return AppIconOrder;
	}
	public void setAppIconOrder(android.R.integer appIconOrder) {
		AppIconOrder = appIconOrder;
	}	
}
