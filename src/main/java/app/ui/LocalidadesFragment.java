package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.a.j;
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

public class LocalidadesFragment extends j {
    private final String tag = LocalidadesFragment.class.getSimpleName();
    Context context;

    private void populateLayout(Activity activity, ArrayList<Branch> branches, int viewId) {
        LinearLayout layout = (LinearLayout) activity.findViewById(viewId);
        layout.removeAllViews();
        ListAdapter adapter = new BranchGridAdapter(activity, branches);

        for (int i = 0; i < adapter.getCount(); i++) {
            layout.addView(adapter.getView(i, null, null));
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_localidades, container, false);
        context = rootView.getContext();
        return rootView;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        populateLayout(h(), BranchRepository.getMiamiBranches(), R.id.linearLayoutLocalidades);
        populateLayout(h(), BranchRepository.getSantoDomingoBranches(), R.id.linearLayoutDireccionesSantoDomingo);
        populateLayout(h(), BranchRepository.getZonaOrientalBranches(), R.id.linearLayoutDireccionesSantoDomingoEste);
        populateLayout(h(), BranchRepository.getEasternBranches(), R.id.linearLayoutDireccionesZonaEste);
        populateLayout(h(), BranchRepository.getCibaoBranches(), R.id.linearLayoutDireccionesZonaNorte);
        populateLayout(h(), BranchRepository.getSanCristobalBranches(), R.id.linearLayoutDireccionesZonaSur);
    }

}
