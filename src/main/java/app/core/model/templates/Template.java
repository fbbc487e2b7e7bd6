package app.core.model.templates;

/**
 * The cached template data of the account data store. The store only creates an empty one and
 * replaces it whole, so it has no members of its own.
 */
public class Template {

    public Template() {}
}
