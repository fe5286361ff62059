/*
 * Shows the first help page as an image chosen by the language setting. onCreateView only inflates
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

public class HelpFragment0 extends Fragment {

    private ImageView imgFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.help_fragment0, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view is looked up through the host activity, so this fragment's view must already be
        // attached there.
        imgFragment = (ImageView) getActivity().findViewById(R.id.imgFragment0);
        // Any language other than English falls to the second drawable.
        if (Settings.getInstance(getActivity()).getLanguage() == Settings.LANGUAGE_EN) {
            imgFragment.setImageResource(R.drawable.navodila_en_1);
        } else {
            imgFragment.setImageResource(R.drawable.navodila_page_1);
        }

    }
}
