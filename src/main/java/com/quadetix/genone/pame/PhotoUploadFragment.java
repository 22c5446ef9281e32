package com.quadetix.genone.pame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;

/**
 * Phone-camera capture for the form photo steps (FormUpImage, Form_edit_type_camera,
 * OnePagePhoto). The take-photo button opens the device camera app, which writes a full-size
 * JPEG to a cache file shared through the app's FileProvider; the picture is decoded (scaled to
 * at most MAX_SIDE pixels, turned upright from its EXIF orientation), shown, and handed to the
 * hosting activity, which saves it where the entry's files live.
 */
public class PhotoUploadFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Bitmap bitmap);
    }

    private static final String TAG = "PhotoUploadFragment";
    private static final int REQUEST_CAPTURE = 1001;
    private static final int MAX_SIDE = 1600;
    private ImageView image_preview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_upload, container, false);
        image_preview = view.findViewById(R.id.image_preview);
        Button btn_take_photo = view.findViewById(R.id.btn_take_photo);
        btn_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });
        return view;
    }

    private void openCamera() {
        Context context = requireContext();
        File photoFile = photoFile();
        photoFile.getParentFile().mkdirs();
        photoFile.delete();
        try {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", photoFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (Exception e) {
            // No camera app, or the camera permission was not granted yet.
            Log.d(TAG, "" + e);
            Toast.makeText(context, "ไม่สามารถเปิดกล้องได้\n" + e, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The path is fixed, so a result still arrives after the screen was rebuilt meanwhile.
        File photoFile = photoFile();
        if (requestCode != REQUEST_CAPTURE || resultCode != Activity.RESULT_OK || !photoFile.exists()) {
            return;
        }
        Bitmap bitmap = decode(photoFile);
        if (bitmap == null) {
            Toast.makeText(requireContext(), "ถ่ายรูปไม่สำเร็จ\nโปรดถ่ายใหม่", Toast.LENGTH_SHORT).show();
            return;
        }
        if (image_preview != null) {
            image_preview.setImageBitmap(bitmap);
        }
        deliver(bitmap);
    }

    private File photoFile() {
        return new File(new File(requireContext().getCacheDir(), "camera"), "capture.jpg");
    }

    /** Hands the picture to the hosting activity; PhotoOutFragment uses its own listener type. */
    protected void deliver(Bitmap bitmap) {
        if (getActivity() instanceof OnFragmentInteractionListener) {
            ((OnFragmentInteractionListener) getActivity()).onFragmentInteraction(bitmap);
        }
    }

    private static Bitmap decode(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            int orientation = new ExifInterface(file.getPath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) degrees = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) degrees = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) degrees = 270;
        } catch (Exception e) {
            Log.d(TAG, "" + e);
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
