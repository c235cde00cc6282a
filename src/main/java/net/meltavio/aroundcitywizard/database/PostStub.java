/*
 * Declares PostStub, an empty class with no fields or methods.
 */
package net.meltavio.aroundcitywizard.database;

public class PostStub {
}
