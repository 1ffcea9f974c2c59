/*
 * A Swing window for starting and resetting a local Jini setup through a JiniStarter. It has three
 * buttons: "Start LUS", "Start Browser" and "Reset Jini". Each button calls one private method,
 * and each method calls the starter, then prints any IOException instead of reporting it in the
 * window. The "Start Browser" button starts disabled, is enabled once "Start LUS" has run its
 * first two startup steps, and is disabled again by a reset. The "All groups" checkbox decides
 * whether the Groups text field is used.
 */
package edu.renmefen.jlibx.jini;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class JiniStarterGUI extends JFrame
{
  private JiniStarter starter;
  private JButton browser;
  private JButton lus;
  private JTextField groups;
  /**
   * Checked when created, so by default no group list is read from the text field.
   */
  private JCheckBox all = new JCheckBox(" All groups", true);
  private JButton reset;

  public JiniStarterGUI(JiniStarter starter)
  {
    super("Jini Network Control");
    this.starter = starter;
    setup();
    // reset() must come after setup(), because it disables the browser button, which setup()
    // creates; in the other order it would throw a NullPointerException.
    reset();
  }

  private void all()
  {
    // The text field is locked whenever the checkbox is ticked, so what the user sees matches what
    // getGroups() ignores.
    groups.setEditable(!all.isSelected());
    groups.setEnabled(!all.isSelected());
  }

  private String[] getGroups()
  {
    // Returning null is how a ticked "All groups" box is passed to startupLUS.
    if (all.isSelected())
      return null;

    String text = groups.getText().trim();
    // Blank or whitespace-only input gives a one-element array holding "", not an empty array.
    if (text.equals(""))
      return new String[]{text};

    // The text is split on spaces and tabs only: "alpha beta\tgamma" gives {"alpha", "beta",
    // "gamma"}, and repeated separators produce no empty tokens.
    StringTokenizer st = new StringTokenizer(text, " \t");
    int size = st.countTokens();
    String[] groups = new String[size];
    for (int i=0; i < size; i++)
      groups[i] = st.nextToken();
    return groups;
  }

  private void lus()
  {
    try
    {
      starter.startupRMID();
      starter.startupHTTPServer();
      // The browser button is enabled only after RMID and the HTTP server start without an
      // exception, but before the LUS starts, so it stays enabled even if startupLUS fails.
      browser.setEnabled(true);
      starter.startupLUS(getGroups());
    }
    catch (IOException io)
    {
      io.printStackTrace();
    }
  }

  private void browser()
  {
    try
    {
      // The HTTP server is started before the browser in this path too, so the browser can be
      // launched without using "Start LUS".
      starter.startupHTTPServer();
      starter.startupBrowser();
    }
    catch (IOException io)
    {
      io.printStackTrace();
    }
  }

  private void reset()
  {
    try
    {
      // The button is disabled before shutdownJini runs, so it stays disabled even if the shutdown
      // throws.
      browser.setEnabled(false);
      starter.shutdownJini();
    }
    catch (IOException io)
    {
      io.printStackTrace();
    }
  }

  private void setup()
  {
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    JPanel comp = new JPanel();
    comp.setLayout(new BoxLayout(comp, BoxLayout.Y_AXIS));

    JPanel lusPanel = new JPanel();
    lusPanel.setLayout(new BoxLayout(lusPanel, BoxLayout.Y_AXIS));
    lusPanel.setBackground(Color.WHITE);
    lusPanel.setBorder(new TitledBorder("Lookup Service"));
    lus = new JButton("Start LUS");
    lus.setToolTipText("Select to start a new LUS.");
    lus.setBackground(Color.GREEN);

    lus.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ev)
        {
          lus();
        }
      });

    JPanel grpPanel = new JPanel();
    grpPanel.setBackground(Color.WHITE);
    grpPanel.setLayout(new BoxLayout(grpPanel, BoxLayout.X_AXIS));

    JLabel gl = new JLabel("Groups: ");
    gl.setBackground(Color.WHITE);
    groups = new JTextField(15);
    groups.setToolTipText("A space-separated list of groups to join.");
    grpPanel.add(gl);
    grpPanel.add(groups);

    all.setBackground(Color.WHITE);
    all.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          all();
        }
      });
    all.setToolTipText("Select to join all groups; overrides \"Groups\" text field.");
    // Called once here so the text field starts locked to match the checkbox's initial ticked
    // state.
    all();

    lus.setAlignmentX(0.5f);
    all.setAlignmentX(0.5f);
    grpPanel.setAlignmentX(0.5f);

    lusPanel.add(lus);
    lusPanel.add(all);
    lusPanel.add(grpPanel);

    JPanel browserPanel = new JPanel();
    browserPanel.setBackground(Color.WHITE);
    browserPanel.setBorder(new TitledBorder("Browser"));
    browser = new JButton("Start Browser");
    browser.setEnabled(false);
    browser.setBackground(Color.GREEN);
    browser.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ev)
        {
          browser();
        }
      });
    browser.setToolTipText("Select to kill old browser and start a new one.");
    browserPanel.add(browser);

    JPanel resetPanel = new JPanel();
    resetPanel.setBackground(Color.WHITE);
    resetPanel.setBorder(new TitledBorder("Reset"));
    reset = new JButton("Reset Jini");
    reset.setBackground(Color.RED);

    reset.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ev)
        {
          reset();
        }
      });
    reset.setToolTipText("Select to reset Jini and kill LUS.");
    resetPanel.add(reset);

    comp.add(lusPanel);
    comp.add(browserPanel);
    comp.add(resetPanel);

    this.getContentPane().add(comp);
    pack();
  }

  public static void main(String[] args)
  {
    try
    {
      JiniStarter starter = new JiniStarter();
      JiniStarterGUI gui = new JiniStarterGUI(starter);
      gui.setVisible(true);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      System.err.println("Please correct above errors first.");
      // Any failure while building the starter or the window ends the process with status -1.
      System.exit(-1);
    }
  }
}
