/*
 * Carries three distance values as independent fields with getters and setters; each stays 0.0
 * until its setter is called.
 */
package oat_domain;

/**
 * the three genome distance values of GGDCcore
 */
public class GGDCDomain {

	private double form1;
	private double form2;
	private double form3;

	public double getForm1() {
		return form1;
	}

	public void setForm1(double form1) {
		this.form1 = form1;
	}

	public double getForm2() {
		return form2;
	}

	public void setForm2(double form2) {
		this.form2 = form2;
	}

	public double getForm3() {
		return form3;
	}

	public void setForm3(double form3) {
		this.form3 = form3;
	}
}
