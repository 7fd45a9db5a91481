package luca;

/** Element type of GameData.models, which nothing uses. */
public final class Model {
}
