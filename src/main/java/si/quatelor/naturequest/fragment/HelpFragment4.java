/*
 * Shows the fifth help page as an image chosen by the language setting. onCreateView only inflates
 * the layout, and onResume sets the image each time the fragment resumes, so a changed language
 * shows on return.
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

public class HelpFragment4 extends Fragment {

    private ImageView imgFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.help_fragment4, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view is found through the activity's hierarchy, which needs this fragment's view
        // attached before onResume runs.
        imgFragment = (ImageView) getActivity().findViewById(R.id.imgFragment4);
        // Any language other than English selects the second drawable.
        if (Settings.getInstance(getActivity()).getLanguage() == Settings.LANGUAGE_EN) {
            imgFragment.setImageResource(R.drawable.navodila_en_5);
        } else {
            imgFragment.setImageResource(R.drawable.navodila_page_5);
        }
    }
}
