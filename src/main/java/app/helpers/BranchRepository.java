/*
 * Supplies the fixed branch list for each region, built as a new ArrayList on every call, so
 * changing one returned list does not affect later calls. Within each list, ids start at 1 and
 * rise by one, which BranchGridAdapter.getItem relies on to map grid position p to the branch with
 * id p + 1. Phone numbers are written with dots, which the grid's call action strips before
 * dialing.
 */
package app.helpers;

import java.util.ArrayList;

import model.Branch;

public class BranchRepository {

	/**
	 * Single-entry list whose name contains "Miami", so the grid shows the stored client name and
	 * username above this address.
	 */
	public static ArrayList<Branch> getMiamiBranches() {
		ArrayList<Branch> branches = new ArrayList<Branch>();
		// Branch has only public fields and a default constructor, so each field is assigned one
		// by one.
		Branch branch = new Branch();
		branch.id = 1;
		branch.name = "Miami";
		branch.address = "100 Example Blvd. Doral FL 00000";
		branch.phone = "305.555.0100";
		branch.email = "info@cargoline.example";
		branches.add(branch);
		return branches;
	}

	/**
	 * Three branches with ids 1 to 3, which the grid shows in its first three color and cube
	 * slots.
	 */
	public static ArrayList<Branch> getSantoDomingoBranches() {
		ArrayList<Branch> branches = new ArrayList<Branch>();

		Branch branch1 = new Branch();
		branch1.id = 1;
		branch1.name = "Naco";
		// The embedded line break makes this grid cell show the address on two lines.
		branch1.address = "Calle Ejemplo # 1\nEnsanche Naco, Santo Domingo";
		branch1.phone = "809.555.0101";
		branch1.email = "info@parcelco.example";
		branches.add(branch1);
		
		Branch branch2 = new Branch();
		branch2.id = 2;
		branch2.name = "Gascue";
		branch2.address = "Calle Ejemplo No. 2, Gascue.";
		branch2.phone = "809.555.0102";
		branch2.email = "gazcue@parcelco.example";
		branches.add(branch2);
		
		Branch branch3 = new Branch();
		branch3.id = 3;
		branch3.name = "Piantini";
		branch3.address = "Calle Ejemplo #3, Piantini.";
		branch3.phone = "809.555.0101";
		branch3.email = "piantini@parcelco.example";
		branches.add(branch3);
		
		return branches;
	}
	
	/**
	 * Three branches with ids 1 to 3, shown in id order with the first three colors.
	 */
	public static ArrayList<Branch> getZonaOrientalBranches() {
		ArrayList<Branch> branches = new ArrayList<Branch>();
		
		Branch branch1 = new Branch();
		branch1.id = 1;
		branch1.name = "Zona Oriental";
		branch1.address = "Ave. Ejemplo #4, Zona Oriental.";
		branch1.phone = "809.555.0103";
		branch1.email = "zo@parcelco.example";
		branches.add(branch1);

		Branch branch2 = new Branch();
		branch2.id = 2;
		branch2.name = "San Isidro";
		branch2.address = "Calle Ejemplo #5, San Isidro.";
		branch2.phone = "829.555.0104";
		branch2.email = "si@parcelco.example";
		branches.add(branch2);
		
		Branch branch3 = new Branch();
		branch3.id = 3;
		branch3.name = "Charles de Gaulle";
		branch3.address = "Calle Ejemplo #6, Santo Domingo Este.";
		branch3.phone = "809.555.0105";
		branch3.email = "charlesdegaulle@parcelco.example";
		branches.add(branch3);
		
		return branches;
	}

	/**
	 * Four branches with ids 1 to 4, which use each of the four color slots once; a fifth entry
	 * would wrap back to the first color.
	 */
	public static ArrayList<Branch> getEasternBranches() {
		ArrayList<Branch> branches = new ArrayList<Branch>();
		
		Branch branch1 = new Branch();
		branch1.id = 1;
		branch1.name = "Romana";
		branch1.address = "Calle Ejemplo #7, La Romana.";
		branch1.phone = "809.555.0106";
		branch1.email = "romana@parcelco.example";
		branches.add(branch1);
		
		Branch branch2 = new Branch();
		branch2.id = 2;
		branch2.name = "El Seibo";
		branch2.address = "Calle Ejemplo #8, El Seibo.";
		branch2.phone = "809.555.0107";
		branch2.email = "seibo@parcelco.example";
		branches.add(branch2);
		
		Branch branch3 = new Branch();
		branch3.id = 3;
		branch3.name = "Punta Cana";
		branch3.address = "Calle Ejemplo #9, Punta Cana.";
		branch3.phone = "849.555.0108";
		branch3.email = "puj@parcelco.example";
		branches.add(branch3);
		
		Branch branch4 = new Branch();
		branch4.id = 4;
		branch4.name = "Bavaro";
		branch4.address = "Calle Ejemplo #10, Bávaro.";
		branch4.phone = "809.555.0109";
		branch4.email = "bavaro@parcelco.example";
		branches.add(branch4);
		
		return branches;
	}

	/**
	 * Four branches with ids 1 to 4; the address of id 2 holds a line break, so that cell shows
	 * two address lines.
	 */
	public static ArrayList<Branch> getCibaoBranches() {
		ArrayList<Branch> branches = new ArrayList<Branch>();

		Branch branch1 = new Branch();
		branch1.id = 1;
		branch1.name = "Santiago";
		branch1.address = "Calle Ejemplo #11, Santiago.";
		branch1.phone = "809.555.0110";
		branch1.email = "stgo@parcelco.example";
		branches.add(branch1);
		
		Branch branch2 = new Branch();
		branch2.id = 2;
		branch2.name = "San Francisco de Macorís";
		branch2.address = "Calle Ejemplo #12\nSan Francisco de Macorís.";
		branch2.phone = "809.555.0111";
		branch2.email = "sfm@parcelco.example";
		branches.add(branch2);
		
		Branch branch3 = new Branch();
		branch3.id = 3;
		branch3.name = "San Francisco de Macorís (Plaza Caribbean)";
		branch3.address = "Calle Ejemplo #13, San Francisco de Macorís.";
		branch3.phone = "809.555.0112";
		branch3.email = "tsf@parcelco.example";
		branches.add(branch3);

		Branch branch4 = new Branch();
		branch4.id = 4;
		branch4.name = "Tenares";
		branch4.address = "Calle Ejemplo #14, Tenares.";
		branch4.phone = "809.555.0113";
		branch4.email = "tenares@parcelco.example";
		branches.add(branch4);
		
		return branches;
	}

	/**
	 * Two branches with ids 1 and 2, so only the first two colors and cubes appear.
	 */
	public static ArrayList<Branch> getSanCristobalBranches() {
		ArrayList<Branch> branches = new ArrayList<Branch>();
		
		Branch branch1 = new Branch();
		branch1.id = 1;
		branch1.name = "San Cristobal";
		branch1.address = "Calle Ejemplo #15, San Cristóbal.";
		branch1.phone = "809.555.0114";
		branch1.email = "sancristobal@parcelco.example";
		branches.add(branch1);
		
		Branch branch2 = new Branch();
		branch2.id = 2;
		branch2.name = "Bani";
		branch2.address = "Calle Ejemplo #16, Baní.";
		branch2.phone = "809.555.0115";
		branch2.email = "bani@parcelco.example";
		branches.add(branch2);
		
		return branches;
	}
}
