/*
 * Stand-in for eSWT's mobile extension class org.eclipse.ercp.swt.mobile.DateEditor, which no
 * registry serves. On desktop SWT it wraps a DateTime calendar. Only the members that To-Do-O
 * calls are here.
 */
package org.eclipse.ercp.swt.mobile;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;

public class DateEditor extends Composite {

	private final DateTime dateTime;

	/**
	 * @param parent the parent composite
	 * @param style the composite style
	 * @param dateStyle eSWT's date style, e.g. 1 for the date only; the stand-in always edits a day
	 */
	public DateEditor(final Composite parent, final int style, final int dateStyle) {
		super(parent, style);
		setLayout(new FillLayout());
		dateTime = new DateTime(this, SWT.CALENDAR);
	}

	public void setDate(final Date date) {
		final Calendar c = Calendar.getInstance();
		c.setTime(date);
		dateTime.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * @return the chosen day, at midnight
	 */
	public Date getDate() {
		final Calendar c = Calendar.getInstance();
		c.clear();
		c.set(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
		return c.getTime();
	}
}
