/*
 * Shows fixed lists of branch locations, one list per region, each drawn into its own LinearLayout
 * inside the inflated layout. onActivityCreated takes each list from BranchRepository and passes
 * it, together with a container id, to populateLayout. populateLayout empties that container and
 * adds one view per branch from BranchGridAdapter.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import app.helpers.BranchGridAdapter;
import app.helpers.BranchRepository;

import em.translogic.R;

import model.Branch;

import java.util.ArrayList;

public class LocalidadesFragment extends Fragment {
    private final String tag = LocalidadesFragment.class.getSimpleName();
    Context context;

    /**
     * Looks the container up in the activity's view tree, so it must run after the fragment's view
     * is attached. Removing all views first keeps repeated calls from doubling the rows.
     */
    private void populateLayout(Activity activity, ArrayList<Branch> branches, int viewId) {
        LinearLayout layout = (LinearLayout) activity.findViewById(viewId);
        layout.removeAllViews();
        ListAdapter adapter = new BranchGridAdapter(activity, branches);

        for (int i = 0; i < adapter.getCount(); i++) {
            layout.addView(adapter.getView(i, null, null));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_localidades, container, false);
        context = rootView.getContext();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each call pairs one repository list with one container id; changing an id here moves
        // that region's list into another section of the layout.
        populateLayout(getActivity(), BranchRepository.getMiamiBranches(), R.id.linearLayoutLocalidades);
        populateLayout(getActivity(), BranchRepository.getSantoDomingoBranches(), R.id.linearLayoutDireccionesSantoDomingo);
        populateLayout(getActivity(), BranchRepository.getZonaOrientalBranches(), R.id.linearLayoutDireccionesSantoDomingoEste);
        populateLayout(getActivity(), BranchRepository.getEasternBranches(), R.id.linearLayoutDireccionesZonaEste);
        populateLayout(getActivity(), BranchRepository.getCibaoBranches(), R.id.linearLayoutDireccionesZonaNorte);
        populateLayout(getActivity(), BranchRepository.getSanCristobalBranches(), R.id.linearLayoutDireccionesZonaSur);
    }

}
