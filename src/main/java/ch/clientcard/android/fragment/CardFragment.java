/*
 * Shows the points and a QR code for the first user of the given data version. refresh returns
 * false when that version holds no user, and leaves the views as they were. Otherwise it fills
 * both views and returns true.
 */
package ch.clientcard.android.fragment;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ch.clientcard.android.R;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.dao.db.models.User;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.UserDBService;
import ch.clientcard.android.utils.QRCodeEncoder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.util.List;

/**
 * The user's card: the points and a QR code of the user's id to show at the till.
 */
public class CardFragment extends BaseFragment {

    private TextView mPoints;
    private ImageView mQrCode;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_card;
    }

    @Override
    protected void mapViews(View view) {
        mPoints = view.findViewById(R.id.pointsCount);
        mQrCode = view.findViewById(R.id.qrCode);
    }

    @Override
    public boolean refresh(long version) {
        setTitle(getString(R.string.card));
        List<User> users = DaoServiceFactory.getInstance().getService(UserDBService.class).readAll(version);
        if (users.isEmpty()) {
            return false;
        }
        User user = users.get(0);
        // The quantity string picks the plural form for the point count, for example the one form
        // for 1 and the other form for 5 in English.
        mPoints.setText(user.getPoints() + " " + getResources().getQuantityString(R.plurals.points_plural, user.getPoints()));
        int size = getResources().getDimensionPixelSize(R.dimen.qr_code_size);
        try {
            // The code holds the user's server id as text, drawn at the qr_code_size dimension in
            // pixels in the silver colour.
            Bitmap bitmap = new QRCodeEncoder(String.valueOf(user.getMId()), null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), size)
                    .encodeAsBitmap(getResources().getColor(R.color.silver));
            mQrCode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            Log.e(CardFragment.class.getSimpleName(), e.getMessage(), e);
        }
        return true;
    }
}
