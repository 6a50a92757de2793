/*
 * Loads images from resource paths, printing any failure to standard output and returning null
 * instead of throwing.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ImageLoader
{

    public static ImageLoader instance;

    public ImageLoader()
    {
        instance = this;
    }

    /**
     * A null result means loading failed; MainMenu reloads an image whenever its cached field is
     * still null.
     */
    public static Image loadImage(String s)
    {
        Image image = null;
        try
        {
            image = Image.createImage(s);
        }
        catch(IOException ioexception)
        {
            System.out.println(s + " IO Err, " + ioexception);
        }
        catch(Exception exception)
        {
            System.out.println(s + " load Err, " + exception);
        }
        return image;
    }
}
