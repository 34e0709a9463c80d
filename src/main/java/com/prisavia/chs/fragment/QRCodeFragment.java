/*
 * Shows the stored CHS number as a QR code image. onCreate loads the first stored handicap record
 * from the local database, and onCreateView passes its index and adjustment type to
 * HandicapBookFilter, then encodes the CHS string from shared preferences into a 700 by 700
 * bitmap.
 */
package com.prisavia.chs.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.prisavia.chs.R;
import com.prisavia.chs.database.HiGolferDbAdapter;
import com.prisavia.chs.database.table.HiGolferTableModel;
import com.prisavia.chs.filter.HandicapBookFilter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.ByteMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class QRCodeFragment extends Fragment {

    ProgressBar progressBar;
    private HiGolferTableModel hiGolferModel;
    private final static String TAG = "QRCodeFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        progressBar = (ProgressBar) getActivity().findViewById(R.id.progressbar);
        setFragmentInformationFromDb();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.fragment_qr_code, null);
        if (hiGolferModel != null && hiGolferModel.getHandicapIndex() != null)
            HandicapBookFilter.hiHandicapIndexFilter(hiGolferModel.getHandicapIndex(), hiGolferModel.getAdjustmentType());

        QRCodeWriter writer = new QRCodeWriter();

        ImageView profileQRCode = (ImageView) view.findViewById(R.id.profile_qr_code);

        // With no CHS number stored yet there is nothing to encode, so no code is shown.
        if (getCHS() == null)
            return view;

        try {
            final int WHITE = 0xFFFFFFFF;
            final int BLACK = 0xFF000000;
            final int WIDTH = 700;
            final int HEIGHT = 700;

            ByteMatrix matrix = writer.encode(getCHS(), BarcodeFormat.QR_CODE, WIDTH, HEIGHT);


            // Each matrix cell becomes one pixel, nonzero as black and zero as white, stored row
            // by row at y * WIDTH + x; for example cell (3, 2) lands at index 2 * 700 + 3 = 1403.
            int[] pixels = new int[WIDTH * HEIGHT];
            for (int y = 0; y < HEIGHT; y++) {
                int offset = y * WIDTH;
                for (int x = 0; x < WIDTH; x++) {
                    pixels[offset + x] = matrix.get(x, y) != 0 ? BLACK : WHITE;
                }
            }
            // RGB_565 has no alpha channel, which is enough for a black and white image and uses
            // half the memory of ARGB_8888.
            Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT,
                    Bitmap.Config.RGB_565);
            bitmap.setPixels(pixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
            profileQRCode.setImageBitmap(bitmap);

        } catch (WriterException e) {
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Only the first row from getAll is read; with no rows hiGolferModel stays null, which
     * onCreateView checks before filtering. The cursor and the adapter are closed before
     * returning.
     */
    public void setFragmentInformationFromDb() {

        HiGolferDbAdapter dbAdapter = new HiGolferDbAdapter(getContext());
        dbAdapter.open();
        Cursor c = dbAdapter.getAll();
        if (c.moveToFirst()) {

            hiGolferModel = HiGolferDbAdapter.getModelFromCursor(c);
        }
        c.close();
        dbAdapter.close();

    }

    private String getDisplayName() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return sharedPreferences.getString("com.prisavia.chs.displayname", null);
    }

    private String getCHS() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return sharedPreferences.getString("com.prisavia.chs.chs", null);
    }

    private String getClub() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return sharedPreferences.getString("com.prisavia.chs.clubname", null);
    }
}
