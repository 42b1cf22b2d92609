package com.pelnenix.bearing.client.eventguide.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Scan;

class ScansAdapter extends ArrayAdapter<Scan>
{

    public ScansAdapter(Context context)
    {
        super(context, R.layout.list_item_lead_scan);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        if (view == null)
        {
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_lead_scan, parent, false);
        }

        ImageView statusImageView = view.findViewById(R.id.list_item_lead_status_image);
        TextView rawCodeTextView = view.findViewById(R.id.raw_code);
        TextView statusHelpTextView = view.findViewById(R.id.scan_status_help_text);
        TextView firstLastNameTextView = view.findViewById(R.id.lead_first_last_name);
        TextView organizationNameTextView = view.findViewById(R.id.lead_organization_name);

        Scan scan = getItem(position);

        // If All the parsed fields are null, that means we haven't parsed
        // the uploaded scan data for some reason yet, so we want to show the raw code instead.
        if(scan.getFirstName() == null &&
           scan.getLastName() == null &&
           scan.getOrganizationName() == null)
        {
            // If we don't have parsed info, just show the raw code
            rawCodeTextView.setText(scan.getRawCode());
            rawCodeTextView.setVisibility(View.VISIBLE);
            firstLastNameTextView.setVisibility(View.GONE);
            organizationNameTextView.setVisibility(View.GONE);
        }
        else
        {
            //otherwise, show the parsed values
            String name = "";
            // Builds "First Last", with the space only when both parts are present, e.g. "Ann" and
            // null give "Ann".
            if(scan.getFirstName() != null)
            {
                name = scan.getFirstName();
            }
            if(scan.getLastName() != null)
            {
                if(!name.equals(""))
                {
                    name += " ";
                }
                name += scan.getLastName();
            }

            if(!name.equals(""))
            {
                firstLastNameTextView.setText(name);
                firstLastNameTextView.setVisibility(View.VISIBLE);
            }
            else
            {
                firstLastNameTextView.setVisibility(View.GONE);
            }

            // With no name, the organization takes the name line and the organization line is
            // hidden, also in a recycled row.
            if(scan.getOrganizationName() != null)
            {
                if(name.equals(""))
                {
                    //name is empty, so put org in its place
                    firstLastNameTextView.setText(scan.getOrganizationName());
                    firstLastNameTextView.setVisibility(View.VISIBLE);
                    organizationNameTextView.setVisibility(View.GONE);
                }
                else
                {
                    organizationNameTextView.setText(scan.getOrganizationName());
                    organizationNameTextView.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                organizationNameTextView.setVisibility(View.GONE);
            }

            rawCodeTextView.setVisibility(View.GONE);
        }

        // Every branch sets both the image and the text because views are recycled.
        if (scan.isUploaded())
        {
            statusImageView.setImageResource(R.drawable.lead_uploaded);
            statusHelpTextView.setText(R.string.lead_scanning_scan_item_upload_status_text);
        }
        else
        {
            statusImageView.setImageResource(R.drawable.lead_pending);
            statusHelpTextView.setText(R.string.lead_scanning_scan_item_upload_status_no_connection_text);
        }

        return view;
    }
}
