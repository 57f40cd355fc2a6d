/*
 * Stand-in for the dial rules screen of the larger program, whose content lies outside this library:
 * a plain screen with the title the manifest gives it.
 * The account screen hands it the profile being edited in prof.
 */
package co.jalrizo.corelib;

import androidx.appcompat.app.AppCompatActivity;

public class DialRulesList extends AppCompatActivity
{
    public static Profile prof;
}
