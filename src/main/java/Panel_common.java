/**
 * The screen metrics under the status panel's name.
 */
public class Panel_common extends Screen {
}
