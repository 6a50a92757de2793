/**
 * Names of the pet foods: Pet.foodItems rows hold a 1-based index into keys, and the text file
 * holds each name under key + ".name".
 */
public class PetSkill {
    public static final String[] keys = new String[]{"meat", "bone", "fish", "fruit", "herb"};
}
