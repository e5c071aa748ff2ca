/*
 * Builds the page for one object from its fragment arguments. When isWeapon is set it uses the
 * Weapon's getView with the extra true flag, otherwise the NamedObject's own getView. The
 * serialized object must be stored under "object".
 */
package com.caltelix.warframe.codex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caltelix.warframe.core.NamedObject;
import com.caltelix.warframe.weapons.Weapon;

public class DetailFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getArguments().getBoolean("isWeapon")) return ((Weapon) getArguments().getSerializable("object")).getView(getActivity(), container, true);
		
		return (((NamedObject) getArguments().getSerializable("object")).getView(getActivity(), container));
	}
}
