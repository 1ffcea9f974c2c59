/*
 * A dialog that lets the user pick a file format and an integer frame rate, and writes them to a
 * CaptureSettings object only when Save passes validation. The constructor builds the widgets,
 * fills them from the settings and then packs, in that order, so pack sizes the dialog around its
 * real contents. When the settings list more than one format name, a combo box is shown; otherwise
 * a fixed label shows the single name. The same count check also decides which widget save reads.
 * Cancel, or closing the window, disposes the dialog without touching the settings.
 */
package edu.renmefen.jlibx.ui.capture;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CaptureOptionsDlg extends JDialog {

    private JPanel buttonPanel;
    private JButton cancelButton;
    private JPanel contentPanel;
    private JComboBox fileFormatComboBox;
    private JLabel finalFrameRateDynamicLabel;
    private JLabel formatLabel;
    private JLabel fileFormatStaticLabel;
    private JLabel fpsLabel1;
    private JLabel frameRateLabel;
    private JTextField frameRateTextField;
    private JLabel headingLabel;
    private JPanel headingPanel;
    private JLabel frameNoteLabel;
    private JButton saveButton;
    private CaptureSettings captureSettings;

    /**
     * The settings reference is kept rather than copied, and save writes into it, so the caller
     * sees the new values once the dialog closes.
     */
    public CaptureOptionsDlg(Frame parent, boolean modal, CaptureSettings captureSettings) {
        super(parent, modal);
        this.captureSettings = captureSettings;
        initComponents();
        initValues();
        pack();
    }

    private void initComponents() {
        contentPanel = new JPanel();
        formatLabel = new JLabel();
        fileFormatStaticLabel = new JLabel();
        frameRateLabel = new JLabel();
        fileFormatComboBox = new JComboBox();
        frameRateTextField = new JTextField();
        frameNoteLabel = new JLabel();
        finalFrameRateDynamicLabel = new JLabel();
        fpsLabel1 = new JLabel();
        headingPanel = new JPanel();
        headingLabel = new JLabel();
        buttonPanel = new JPanel();
        saveButton = new JButton();
        cancelButton = new JButton();

        // Closing the window disposes it just as Cancel does, leaving the settings unchanged.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        contentPanel.setLayout(new GridBagLayout());

        formatLabel.setText("File Format:");
        // The content panel is a grid. Row 0 holds the format label and chooser, row 1 holds the
        // frame rate label, field and units text, and row 2 holds a note spanning all three
        // columns.
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(0, 5, 5, 0);
        contentPanel.add(formatLabel, gridBagConstraints1);

        frameRateLabel.setText("Frame Rate:");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(0, 5, 5, 0);
        contentPanel.add(frameRateLabel, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(0, 30, 5, 5);
        // Only one of the two format widgets is added. This count test must match the ones in
        // initValues and save, or save would read a combo box that was never shown or filled.
        if(captureSettings.getFileFormatNames().length > 1) {
            fileFormatComboBox.setPreferredSize(new Dimension(200, 19));
            contentPanel.add(fileFormatComboBox, gridBagConstraints1);
        }
        else
            contentPanel.add(fileFormatStaticLabel, gridBagConstraints1);

        frameRateTextField.setPreferredSize(new Dimension(62, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(0, 30, 5, 5);
        contentPanel.add(frameRateTextField, gridBagConstraints1);

        frameNoteLabel.setText("Note: 1 frame = 1 time step");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(0, 20, 2, 0);
        contentPanel.add(frameNoteLabel, gridBagConstraints1);

        finalFrameRateDynamicLabel.setPreferredSize(new Dimension(62, 15));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(5, 30, 5, 5);
        contentPanel.add(finalFrameRateDynamicLabel, gridBagConstraints1);

        fpsLabel1.setText("frames per second");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(0, 5, 0, 5);
        contentPanel.add(fpsLabel1, gridBagConstraints1);

        getContentPane().add(contentPanel, BorderLayout.CENTER);

        headingLabel.setText("Capture Options");
        headingPanel.add(headingLabel);

        getContentPane().add(headingPanel, BorderLayout.NORTH);

        saveButton.setText("Save");
        saveButton.setPreferredSize(new Dimension(80, 23));
        // Save runs validation and may leave the dialog open; Cancel always disposes it.
        saveButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    save();
                }
            });

        buttonPanel.add(saveButton);

        cancelButton.setText("Cancel");
        cancelButton.setPreferredSize(new Dimension(80, 23));
        cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    cancel();
                }
            });

        buttonPanel.add(cancelButton);

        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    private void initValues(){
        // At least one format name is needed, since the single-name branch reads index 0.
        String fileFormatNames[] = captureSettings.getFileFormatNames();

        if(fileFormatNames.length > 1) {
            for(int i = 0; i < fileFormatNames.length; i++)
                fileFormatComboBox.addItem(new String(fileFormatNames[i]));
            // The selected index from the settings must lie within the list just added, or the
            // combo box rejects it with an exception.
            fileFormatComboBox.setSelectedIndex(captureSettings.getSelectedFileFormat());
        }
        else
            fileFormatStaticLabel.setText(new String(fileFormatNames[0]));
        // The field starts with the current rate as text, which save later parses back as an int.
        frameRateTextField.setText(captureSettings.getFrameRate() + "");
    }

    private int getFrameRateFromForm() throws Exception{
        // Integer.parseInt accepts only an optional sign and digits, so text such as "25.0", " 30"
        // or an empty field throws NumberFormatException.
        return Integer.parseInt(frameRateTextField.getText());
    }

    private void save() {
        int frameRate;

        // Any parse failure shows the error and returns with the dialog still open, so the user
        // can correct the entry.
        try{
            frameRate = getFrameRateFromForm();
        } catch(Exception ex){
            displayFrameRateError();
            return;
        }

        // Zero and negative rates are refused the same way, so a stored rate is always at least 1.
        // For example, "0" or "-5" shows the error, while "30" goes through.
        if(frameRate < 1){
            displayFrameRateError();
            return;
        }

        // With a single format there is no combo box selection to read, so index 0 is stored.
        int sel = 0;
        if(captureSettings.getFileFormatNames().length > 1)
            sel = fileFormatComboBox.getSelectedIndex();
        // The settings change only here, after both checks have passed, so a refused entry leaves
        // them as they were.
        captureSettings.setSelectedFileFormat(sel);
        captureSettings.setFrameRate(frameRate);

        dispose();
    }

    private void displayFrameRateError() {
        JOptionPane.showMessageDialog(this, "Frame Rate: Please enter only positive integers.", "Error", JOptionPane.ERROR_MESSAGE);
    }

    private void cancel() {
        dispose();
    }
}
