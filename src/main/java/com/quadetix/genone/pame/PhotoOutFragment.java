package com.quadetix.genone.pame;

import android.graphics.Bitmap;

/**
 * Phone-camera capture of the exit photo for PhotoOut: the same capture screen as
 * PhotoUploadFragment, reporting to PhotoOut's own listener type.
 */
public class PhotoOutFragment extends PhotoUploadFragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Bitmap bitmap);
    }

    @Override
    protected void deliver(Bitmap bitmap) {
        if (getActivity() instanceof OnFragmentInteractionListener) {
            ((OnFragmentInteractionListener) getActivity()).onFragmentInteraction(bitmap);
        }
    }
}
