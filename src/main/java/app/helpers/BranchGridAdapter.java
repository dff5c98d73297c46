/*
 * Fills a grid of branch cards, where each cell shows a branch's name, address, phone and email.
 * Each cell also gets a cube image and a name color, picked by position from four-entry tables.
 * getView looks up the branch through getItem, builds the address text and attaches a click
 * listener that asks for confirmation before calling that branch.
 */
package app.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import em.translogic.R;

import java.util.ArrayList;

import model.Branch;

public class BranchGridAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<Branch> branches;
	
	/**
	 * drawableFor wraps its index by colors.length, so this table and drawables must stay the same
	 * length for index k to pair a color with its cube.
	 */
	private int[] colors = { Color.parseColor("#dd098b"), Color.parseColor("#a4479c"), Color.parseColor("#ffd200"), Color.parseColor("#00a2e4") };
	private int[] drawables = { R.drawable.cube_localidades_rosado, R.drawable.cube_localidades_morado, R.drawable.cube_localidades_amarillo, R.drawable.cube_localidades_azul };

	public BranchGridAdapter(Activity act, ArrayList<Branch> brances) {

		activity = act;
		branches = brances;
		inflater = LayoutInflater.from(act.getBaseContext());
	}
	
	/**
	 * Positions 0 to 3 are used as they are, and later positions wrap, so position 5 gives 5 % 4 =
	 * 1, the second color, and colors repeat every four cells.
	 */
	private int colorFor(int i) {
		i = ((i + 1) > (colors.length)) ? i % (colors.length) : i;
		return colors[i];
	}
	
	private int drawableFor(int i) {
		i = ((i + 1) > (drawables.length)) ? i % (colors.length) : i;
		return drawables[i];
	}

	@Override
	public int getCount() {
		return branches.size();
	}

	/**
	 * Picks the branch whose id equals position + 1, so grid order follows the ids rather than
	 * list order; only when no id matches does it fall back to the list index.
	 */
	@Override
	public Object getItem(int position) {
		for (int i = 0; i < branches.size(); i++) {
			if(branches.get(i).id.intValue() == position + 1) 
				return branches.get(i);
		}
		
		return branches.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * A branch whose name contains "miami" in any case gets the stored client name and username on
	 * the line above its address, with "Su nombre" and " / membresía" when either is unset.
	 */
	private String addressText(Branch branch, int position) {
		if(branch.name.toLowerCase().contains("miami")){
			SharedPreferences settings = activity.getSharedPreferences("TranslogicPreferences", Context.MODE_PRIVATE);
			return String.format("%s %s\n%s", settings.getString("TranslogicNombreCliente", "Su nombre"), settings.getString("TranslogicUsername", " / membresía"), branch.address);
		}
		else
			return branch.address;
	}
	
	private void setCallListener(View view, final Branch branch) {
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);		

				builder.setMessage(String.format("Desea llamar a ParcelCo %s ?", branch.name));
				builder.setPositiveButton("Si",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								Intent callIntent = new Intent(
										Intent.ACTION_CALL);
								callIntent
										.setData(Uri.parse(String.format("tel:%s", branch.phone.replace(".", ""))));
								activity.startActivity(callIntent);
							}
						});
				builder.setNegativeButton("No", null);
				builder.show();
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		try {
			// A recycled cell is reused, and every field below is rewritten so no earlier branch's
			// text remains.
			if(convertView == null)
				convertView = inflater.inflate(R.layout.grid_localidades_amalia, null);
			view = convertView;

			Branch item = (Branch)getItem(position);
			
			((ImageView) view.findViewById(R.id.imgColorCube)).setImageDrawable(activity.getResources().getDrawable(drawableFor(position)));
			((TextView) view.findViewById(R.id.lblNombreSucursal)).setText(item.name);
			((TextView) view.findViewById(R.id.lblNombreSucursal)).setTextColor(colorFor(position));
			((TextView) view.findViewById(R.id.lblDireccion)).setText(addressText(item, position));
			((TextView) view.findViewById(R.id.lblTelf)).setText(item.phone);
			((TextView) view.findViewById(R.id.lblEmail)).setText(item.email);
			
			setCallListener(view, item);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return view;
	}
}
