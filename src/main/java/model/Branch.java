/*
 * Mutable branch record that BranchRepository fills and BranchGridAdapter displays.
 */
package model;

public class Branch {
	public Integer id;
	public String name;
	public String address;
	public String phone;
	public String email;
}
