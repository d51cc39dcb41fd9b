// Stand-in of the platform: the base of mobile form plug-ins.
package kd.bos.form.plugin;

public class AbstractMobFormPlugin extends AbstractFormPlugin {
}
