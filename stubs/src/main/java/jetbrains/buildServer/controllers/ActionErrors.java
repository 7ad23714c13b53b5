// Stand-in for TeamCity's web layer: the errors that a web action collects. Nothing here adds any.
package jetbrains.buildServer.controllers;

public class ActionErrors {
}
