/*
 * Shows the third help page as an image chosen by the language setting. onCreateView only inflates
 * the layout, and onResume sets the image on every resume, so a changed language shows when the
 * user comes back.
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

public class HelpFragment2 extends Fragment {

    private ImageView imgFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.help_fragment2, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view is looked up in the activity's hierarchy, so this fragment's view must be
        // attached by now.
        imgFragment = (ImageView) getActivity().findViewById(R.id.imgFragment2);
        // Any language other than English falls to the second drawable.
        if (Settings.getInstance(getActivity()).getLanguage() == Settings.LANGUAGE_EN) {
            imgFragment.setImageResource(R.drawable.navodila_en_3);
        } else {
            imgFragment.setImageResource(R.drawable.navodila_page_3);
        }
    }
}
