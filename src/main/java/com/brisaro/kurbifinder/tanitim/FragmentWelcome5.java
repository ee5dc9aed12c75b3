/*
 * Shows the last intro page, reusing the fragment_welcome2 layout with the t4 image as its
 * background and the next button visible. Pressing the button finishes the host activity, which
 * closes the intro.
 */
package com.brisaro.kurbifinder.tanitim;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.brisaro.smartfinder.R;

public class FragmentWelcome5 extends Fragment
{

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		
		View rootView = inflater.inflate(R.layout.fragment_welcome2, container, false);
		final ImageView background = (ImageView) rootView.findViewById(R.id.imagetx);
		background.setBackgroundResource(R.drawable.t4);
		Button bnext = (Button) rootView.findViewById(R.id.bnext);
		bnext.setVisibility(View.VISIBLE);
		bnext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getActivity().finish();
			}
		});
		return rootView;
	}
}
