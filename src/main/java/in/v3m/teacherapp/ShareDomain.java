/*
 * Holds a value and a display text as a pair of strings, both starting empty, with plain getters
 * and setters.
 */
package in.v3m.teacherapp;

// Share list model class
public class ShareDomain {
	private String ValueField = "";
	private String TextField = "";

	public String getValueField() {
		return ValueField;
	}

	public void setValueField(String valueField) {
		ValueField = valueField;
	}

	public String getTextField() {
		return TextField;
	}

	public void setTextField(String textField) {
		TextField = textField;
	}

}
