/*
 * Stand-in for the video codecs screen (3G) of the larger program, whose content lies outside this library:
 * a plain screen with the title the manifest gives it.
 */
package co.jalrizo.corelib;

import androidx.appcompat.app.AppCompatActivity;

public class VideoCodec3GActivity extends AppCompatActivity
{
}
