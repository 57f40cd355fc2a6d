/*
 * Stand-in for the audio codecs screen (Wi-Fi) of the larger program, whose content lies outside this library:
 * a plain screen with the title the manifest gives it.
 */
package co.jalrizo.corelib;

import androidx.appcompat.app.AppCompatActivity;

public class CodecActivity extends AppCompatActivity
{
}
