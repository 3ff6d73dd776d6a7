package com.dalvelio.launcher2.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvelio.launcher2.R;
import com.dalvelio.launcher2.YellApplication;
import com.dalvelio.launcher2.activities.TeamActivity;
import com.dalvelio.launcher2.util.AppUtils;
import com.dalvelio.launcher2.util.image.ImageUtils;

public class TeamFragment extends YellFragment
{
    private int imageWidthPixels = AppUtils.dipsToPixels(640.0F) + AppUtils.getScreenWidth();
    private int imageHeightPixels = 0;


    // Loads the view for the team screen and the team image as a bitmap sized to the
    // image height provided by the activity.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View teamFragmentView = inflater.inflate(R.layout.team_fragment, container, false);

        // Set the image for the team
        ImageView imageView = (ImageView) teamFragmentView.findViewById(R.id.imageViewTeam);
        // imageHeightPixels is set in onAttach, which the fragment lifecycle runs before
        // onCreateView, so the bitmap is sized with the activity's height and not the initial 0.
        Bitmap teamBitmap = ImageUtils.loadHomeImageBitmap(getResources(), R.drawable.magnificos, imageWidthPixels, imageHeightPixels);
        imageView.setImageBitmap(teamBitmap);

        // Apply the application font.
        YellApplication application = YellApplication.getApplication();
        application.setFontRecursive(teamFragmentView);

        return teamFragmentView;
    }


    /**
     * The host must be a TeamActivity. With any other host, the cast below throws
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Height of the team image for image dimensions.
        imageHeightPixels = ((TeamActivity) getActivity()).getImageHeight();
    }
}
