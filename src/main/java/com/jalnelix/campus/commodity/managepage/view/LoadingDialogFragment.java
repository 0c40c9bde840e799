/*
 * A dialog fragment without a title bar that shows a loading animation from a drawable resource
 * while work runs.
 */
package com.jalnelix.campus.commodity.managepage.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.jalnelix.campus.commodity.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class LoadingDialogFragment extends DialogFragment {
    private WdImageView loadingImage;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The no-title feature is requested here, before the dialog receives the content view
        // inflated below.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.wdc_base_dialog_loading, container);
        loadingImage = (WdImageView) view.findViewById(R.id.loading_img);
        // The loading drawable is loaded into the image each time the view is created.
        loadingImage.loadResource(R.drawable.wdc_base_loading);
        return view;
    }
}
