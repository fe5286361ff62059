/*
 * Shows one photo from a quest with an optional caption and a popup that holds its source.
 * onCreateView binds the views and wires the caption and close-button taps. onResume reads the
 * arguments bundle, loads the bitmap, builds the caption text and calls refresh. refresh sets the
 * caption's visibility from the static isShowHud flag, which tapping the image toggles, so every
 * PhotoFragment shares one shown or hidden state.
 */
package si.quatelor.naturequest.fragment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import si.quatelor.naturequest.R;
import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.VerticleTextView;
import si.quatelor.naturequest.interfacess.IPhotoFragment;

public class PhotoFragment extends Fragment implements IPhotoFragment {

    private static final String TAG = "PhotoFragment";

    private ImageView imageView;
    private TextView tvPhotoDescriptionVertical;
    private VerticleTextView tvPhotoDescriptionHorizontal;
    private View loPopup;
    private TextView tvLayoutPopupTitle, tvLayoutPopupMessage;

    private String description;
    private String source;
    private String horizontal;
    /**
     * Static, so a toggle in one instance carries over to every other instance; refresh reads it.
     */
    public static boolean isShowHud = true;

    public PhotoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.photo_fragment, container, false);

        imageView = view.findViewById(R.id.imgPhotoFragment);
        tvPhotoDescriptionVertical = view.findViewById(R.id.tvPhotoFragmentDescriptionVertical);
        tvPhotoDescriptionHorizontal = view.findViewById(R.id.tvPhotoFragmentDescriptionHorizontal);
        loPopup = view.findViewById(R.id.loPopup);
        tvLayoutPopupTitle = view.findViewById(R.id.tvLayoutPopupTitle);
        tvLayoutPopupMessage = view.findViewById(R.id.tvLayoutPopupMessage);
        Button btnClosePopup = view.findViewById(R.id.btnClosePopup);

        tvPhotoDescriptionVertical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the caption opens the popup only when a non-empty source was passed in.
                if (source != null && !source.isEmpty()) {
                    addPopupSource();
                }
            }
        });

        btnClosePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loPopup.setVisibility(View.GONE);
            }
        });

        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment needs arguments set before it resumes; an int key that is missing reads as
        // 0.
        String photoAddress = getArguments().getString("photo_address");
        getArguments().getString("horizontal");
        description = getArguments().getString("description");
        source = getArguments().getString("source");
        int idQuest = getArguments().getInt("id_quest");
        int index = getArguments().getInt("index");
        int maxSize = getArguments().getInt("max_size");
        Bitmap bitmap = Common.loadImageFromFolder(getActivity(), idQuest, photoAddress);
        imageView.setImageBitmap(bitmap);
        // The toggle listener is attached only when there is a description to show or hide.
        if (description != null && !description.isEmpty()) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isShowHud = !isShowHud;
                    if (isShowHud) {
                        tvPhotoDescriptionVertical.setVisibility(View.VISIBLE);
                    } else {
                        tvPhotoDescriptionVertical.setVisibility(View.GONE);
                    }
                }
            });
        }

        // Only the vertical caption ever carries text; the horizontal view is hidden here and
        // again in refresh.
        tvPhotoDescriptionHorizontal.setVisibility(View.GONE);
        tvPhotoDescriptionVertical.setVisibility(View.VISIBLE);
        if (description == null || description.isEmpty()) {
            tvPhotoDescriptionVertical.setVisibility(View.GONE);
        } else {
            // With several photos the caption gets a position prefix: index 0, maxSize 3 and
            // description "Oak" give "1/3  Oak".
            if (maxSize > 1) {
                String text = String.format("%d/%d  %s", index + 1, maxSize, description);
                tvPhotoDescriptionVertical.setText(text);
            } else {
                tvPhotoDescriptionVertical.setText(description);
            }
        }
        // refresh overrides the VISIBLE set above when isShowHud is false, so a hidden caption
        // stays hidden on the next photo.
        refresh();
    }

    /**
     * Rotates by angle degrees using a matrix. createBitmap shifts the rotated bounds back to the
     * origin, so for 90 degrees the new bitmap has width and height swapped, and the final true
     * turns on filtering.
     */
    public Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Exposed through IPhotoFragment so outside code can reapply caption visibility; any
     * exception, such as views not yet bound, goes to Common.exception instead of propagating.
     */
    @Override
    public void refresh() {
        try {
            if (description == null || description.isEmpty()) {
                tvPhotoDescriptionHorizontal.setVisibility(View.GONE);
                tvPhotoDescriptionVertical.setVisibility(View.GONE);
            } else {
                if (tvPhotoDescriptionVertical != null) {
                    if (isShowHud) {
                        tvPhotoDescriptionVertical.setVisibility(View.VISIBLE);
                    } else {
                        tvPhotoDescriptionVertical.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    private void addPopupSource() {    // shows the photo source in the popup
        tvLayoutPopupTitle.setText("");
        tvLayoutPopupMessage.setText(source);
        loPopup.setVisibility(View.VISIBLE);
    }
}
