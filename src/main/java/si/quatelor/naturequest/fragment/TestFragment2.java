/*
 * Shows a help page image chosen once by the language setting. onCreateView inflates the layout,
 * finds the image in the new view and sets its drawable, so a later language change appears only
 * when the view is recreated.
 */
package si.quatelor.naturequest.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import si.quatelor.naturequest.R;
import si.quatelor.naturequest.model.Settings;

public class TestFragment2 extends Fragment {

    private ImageView imgFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.help_fragment2, container, false);
        imgFragment = (ImageView) view.findViewById(R.id.imgFragment2);
        // Any language other than English selects the second drawable.
        if (Settings.getInstance(getActivity()).getLanguage() == Settings.LANGUAGE_EN) {
            imgFragment.setImageResource(R.drawable.navodila_en_1);
        } else {
            imgFragment.setImageResource(R.drawable.navodila_page_3);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

}
