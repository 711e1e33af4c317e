/*
 * Inflates the shop layout from a fixed resource ID and returns its root, stopping early with an
 * exception if a required TextView is absent.
 */
package com.dradarix.nuobei.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings

class ShopFragment : Fragment() {


    override fun onCreateView(

        inflater: LayoutInflater,

        container: ViewGroup?,

        savedInstanceState: Bundle?

    ): View? {

        // Inflate the shop layout and make sure its required text view is present
        val view = inflater.inflate(2131427394, null, false)
        // The child lookup runs before the cast. A missing view throws NullPointerException naming
        // the resource, and a root that is not a LinearLayout throws ClassCastException on the
        // cast below.
        if (ViewBindings.findChildViewById<TextView>(view, 2131231360) == null) {
            val resourceName = view.resources.getResourceName(2131231360)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
        val layout = view as LinearLayout

        return layout

    }

}
