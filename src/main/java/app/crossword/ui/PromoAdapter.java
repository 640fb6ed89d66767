/*
 * Turns a list of Promo records into list rows, each with an image loaded by Glide, a title, an
 * action button and a left-to-right gradient background built from the promo's colour strings. The
 * button and the whole row share one click path: log a Firebase SELECT_PROMOTION event, then open
 * the promo target with a view intent. The analytics event is sent only when the static analytics
 * instance on PuzzleListActivity is set. Rows are reused through convertView, so text, listeners,
 * height and background are set again on every call.
 */
package app.crossword.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenvidex.crossword.big.core.PuzzleListActivity;
import com.fenvidex.crossword.big.core.data.Promo;

import app.quest.PromoManager;

import java.util.ArrayList;

public class PromoAdapter extends ArrayAdapter<Promo> {
    private final Context context;
    private final ArrayList<Promo> promos;
    
    public PromoAdapter(Context context, int textViewResourceId,
            ArrayList<Promo> promos) {
        super(context, textViewResourceId, promos);
        this.promos = promos;
        this.context = context;
    }

    /**
     * Each colour string loses its first two characters before "#" is added, so "abFF0000" becomes
     * "#FF0000". With colour1 only, it is used twice for a flat fill. With colour1 and colour2,
     * the result has two entries; with all three, it has three. A null colour2 ignores colour3,
     * and a null colour1 yields null.
     */
    private int[] buildColours(Promo promo) {
    	int[] colours = new int[3];

    	if (promo.colour1 != null) {
    		colours[0] = Color.parseColor("#" + promo.colour1.substring(2));
    		
    		if (promo.colour2 != null) {
    			colours[1] = Color.parseColor("#" + promo.colour2.substring(2));
    			
    			if (promo.colour3 != null) {
    				colours[2] = Color.parseColor("#" + promo.colour3.substring(2));
    				return colours;
    			} else {
    				return new int[] { Color.parseColor("#" + promo.colour1.substring(2)),
    								Color.parseColor("#" + promo.colour2.substring(2))
    					};
    			}
    			
    		}			
    		
    		return new int[] {colours[0], colours[0]};    		
    	}
    	
    	return null;
    }    
    
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A fresh row is inflated without a parent; a recycled row keeps its old views, which the
        // code below overwrites.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(LayoutIds.promoItem, null);
        }

        final Promo promo = promos.get(position);

        // A null entry returns the row untouched, so a recycled view would keep the previous
        // promo's content.
        if (promo != null) {

        	final LinearLayout ll = (LinearLayout)v;
        	
            ImageView image = ll.findViewById(ResourceIds.promoImage);  
            TextView title = ll.findViewById(ResourceIds.promoTitle);  

            Button button = ll.findViewById(ResourceIds.promoButton);

            String url = promo.image;
            if (!url.startsWith("file://")) {
            	url = PromoManager.promoServer(context, "https://www.promos.example/updatesList/") + url;
            }

            Glide.with(v).load(url).into(image);
        	
        	// The item bundle is nested below inside the promotion bundle under ITEMS, and both
        	// click listeners capture that promotion bundle.
        	final Bundle firebaseItemBundle = new Bundle();
        	firebaseItemBundle.putString( FirebaseAnalytics.Param.ITEM_ID, promo.title );
        	firebaseItemBundle.putString( FirebaseAnalytics.Param.ITEM_NAME, promo.title );
        	firebaseItemBundle.putString( FirebaseAnalytics.Param.ITEM_CATEGORY, "game" );
        	firebaseItemBundle.putString( FirebaseAnalytics.Param.ITEM_BRAND, "google" );
        	firebaseItemBundle.putString( FirebaseAnalytics.Param.PRICE, "0.00" );

        	
        	final Bundle firebasePromotionBundle = new Bundle();
        	firebasePromotionBundle.putString(FirebaseAnalytics.Param.PROMOTION_ID, "more_games_slot");
        	firebasePromotionBundle.putString(FirebaseAnalytics.Param.PROMOTION_NAME, "more_games_slot");
        	firebasePromotionBundle.putString("creative_name", "more_games_slot");
        	firebasePromotionBundle.putString("creative_slot", "more_games_slot");
        	firebasePromotionBundle.putString(FirebaseAnalytics.Param.LOCATION_ID, "more_games_slot");
        	
        	firebasePromotionBundle.putParcelableArray(FirebaseAnalytics.Param.ITEMS, new Parcelable[] { firebaseItemBundle });
        	
            title.setText(promo.title);
            button.setText(StringIds.promoAction);
            
            button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without this null check, a click before analytics is set up would fail; with
					// it, the link still opens even when nothing is logged.
					if (PuzzleListActivity.firebaseAnalytics != null) {
						
						PuzzleListActivity.firebaseAnalytics.logEvent(
								FirebaseAnalytics.Event.SELECT_PROMOTION,
								firebasePromotionBundle);			

					}
					
		        	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(promo.target));
		        	v.getContext().startActivity(intent);           	
	
				}
            });        
            
            // The whole row gets the same action as the button, so a tap anywhere on the row logs
            // and opens the target.
            ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if (PuzzleListActivity.firebaseAnalytics != null) {
						
						PuzzleListActivity.firebaseAnalytics.logEvent(
								FirebaseAnalytics.Event.SELECT_PROMOTION,
								firebasePromotionBundle);			

					}					
					
		        	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(promo.target));
		        	v.getContext().startActivity(intent);           	
	
				}
            }); 
            
            int width = 0;
            
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
            	Display display = windowManager.getDefaultDisplay();
            	width = Math.min(display.getWidth(), display.getHeight());
            }
            
            // Promoted rows get twice the minimum height, so a 48px dimension gives 96px, while
            // others get the dimension as is.
            float height = context.getResources().getDimension(DimenIds.promoRowHeight);
            if (promo.promote) {
            	v.setMinimumHeight((int)(height * 2));
            } else {
            	v.setMinimumHeight((int)height);
            }
    	          	
            // A new drawable is set on each call, so a recycled row never keeps another promo's
            // gradient.
            GradientDrawable gd = new GradientDrawable();
            gd.setColors(buildColours(promo));
            gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            v.setBackground(gd);
           
        }
 
        return v;
    }
}
