/*
 * Defines named int identifiers for animation and animator resources, one per field, as static
 * constants on a class that is never instantiated. Together the 33 fields take every value from
 * 0x7f020000 to 0x7f020020 exactly once. Fields are listed in alphabetical order, which matches
 * their numeric order.
 */
package app.resources;

/**
 * Being abstract with only static members, the class serves purely as a namespace and cannot be
 * instantiated directly.
 */
public abstract class AnimResources {
  public static final int design_appbar_state_list_animator = 0x7f020000;

  public static final int design_fab_hide_motion_spec = 0x7f020001;

  public static final int design_fab_show_motion_spec = 0x7f020002;

  public static final int fragment_close_enter = 0x7f020003;

  public static final int fragment_close_exit = 0x7f020004;

  public static final int fragment_fade_enter = 0x7f020005;

  public static final int fragment_fade_exit = 0x7f020006;

  public static final int fragment_open_enter = 0x7f020007;

  public static final int fragment_open_exit = 0x7f020008;

  public static final int m3_btn_elevated_btn_state_list_anim = 0x7f020009;

  public static final int m3_btn_state_list_anim = 0x7f02000a;

  public static final int m3_card_elevated_state_list_anim = 0x7f02000b;

  public static final int m3_card_state_list_anim = 0x7f02000c;

  public static final int m3_chip_state_list_anim = 0x7f02000d;

  public static final int m3_elevated_chip_state_list_anim = 0x7f02000e;

  public static final int m3_extended_fab_change_size_collapse_motion_spec = 0x7f02000f;

  public static final int m3_extended_fab_change_size_expand_motion_spec = 0x7f020010;

  public static final int m3_extended_fab_hide_motion_spec = 0x7f020011;

  public static final int m3_extended_fab_show_motion_spec = 0x7f020012;

  public static final int m3_extended_fab_state_list_animator = 0x7f020013;

  public static final int mtrl_btn_state_list_anim = 0x7f020014;

  public static final int mtrl_btn_unelevated_state_list_anim = 0x7f020015;

  public static final int mtrl_card_state_list_anim = 0x7f020016;

  public static final int mtrl_chip_state_list_anim = 0x7f020017;

  /**
   * Blank final assigned in the static block below, so it is not a compile-time constant: other
   * classes read it at run time instead of inlining it, and it cannot be a switch case label.
   */
  public static final int mtrl_extended_fab_change_size_collapse_motion_spec;

  public static final int mtrl_extended_fab_change_size_expand_motion_spec;

  public static final int mtrl_extended_fab_hide_motion_spec;

  public static final int mtrl_extended_fab_show_motion_spec;

  /**
   * Initialized inline with 0x7f02001c, which sits between the static-block values 0x7f02001b and
   * 0x7f02001d.
   */
  public static final int mtrl_extended_fab_state_list_animator = 0x7f02001c;

  public static final int mtrl_fab_hide_motion_spec;

  public static final int mtrl_fab_show_motion_spec;

  public static final int mtrl_fab_transformation_sheet_collapse_spec;

  public static final int mtrl_fab_transformation_sheet_expand_spec;

  static {
    // Runs once when the class initializes; Java requires each blank final above to be assigned
    // here exactly once, or the class does not compile.
    mtrl_extended_fab_change_size_collapse_motion_spec = 0x7f020018;
    mtrl_extended_fab_change_size_expand_motion_spec = 0x7f020019;
    mtrl_extended_fab_hide_motion_spec = 0x7f02001a;
    mtrl_extended_fab_show_motion_spec = 0x7f02001b;
    mtrl_fab_hide_motion_spec = 0x7f02001d;
    mtrl_fab_show_motion_spec = 0x7f02001e;
    mtrl_fab_transformation_sheet_collapse_spec = 0x7f02001f;
    // The highest identifier, 0x7f020020, which is 32 above the first, 0x7f020000.
    mtrl_fab_transformation_sheet_expand_spec = 0x7f020020;
  }
}
