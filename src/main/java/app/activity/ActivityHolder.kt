/*
 * Wraps one AppCompatActivity so it can be passed along as a single value.
 */
package app.activity

import androidx.appcompat.app.AppCompatActivity

class ActivityHolder(@JvmField val appCompatActivity: AppCompatActivity)
