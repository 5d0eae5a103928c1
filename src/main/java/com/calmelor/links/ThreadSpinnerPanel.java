/*
 * A titled Swing panel with a label and a number spinner from which callers read a thread count.
 * The public constructor builds the layout through the private one, then registers the panel with
 * the Mediator.
 */
package com.calmelor.links;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

class ThreadSpinnerPanel extends JPanel
{
	BorderLayout borderLayout3 = new BorderLayout();
	JPanel jPanel4 = new JPanel();
	BorderLayout borderLayout5 = new BorderLayout();
	
	JLabel jLabel1 = new JLabel();
	JSpinner threadSpinner = new JSpinner();
	
	/**
	 * Private, so every outside instance goes through the Mediator constructor, which calls this
	 * one first.
	 */
	private ThreadSpinnerPanel()
	{
		this.setLayout(borderLayout3);
		this.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED,Color.white,new Color(165, 163, 151)),"W\u0105tki"));
		
		this.setMinimumSize(new Dimension(200,28));
		this.setPreferredSize(new Dimension(200,47));
		
		this.add( jPanel4, BorderLayout.WEST );
		jPanel4.setLayout(borderLayout5);
		
		jPanel4.add( jLabel1, BorderLayout.CENTER );
		jPanel4.add( threadSpinner, BorderLayout.EAST );
		
		jLabel1.setBorder(BorderFactory.createEmptyBorder( 0 , 5 , 0 , 5 ));
		jLabel1.setToolTipText("");
		jLabel1.setText("Ilo\u015bc uruchomionych w\u0105tk\u00f3w");
		
		threadSpinner.setMinimumSize(new Dimension(35,18));
		threadSpinner.setPreferredSize(new Dimension(35,18));
		// Starts at 2 and allows 1 to 15 in steps of 1, so getThreadCount stays within that range.
		threadSpinner.setModel( new SpinnerNumberModel( 2 , 1 , 15 , 1 ));
		
	}
	
	public ThreadSpinnerPanel( Mediator med )
	{
		this();
		med.register( this );
	}
	
	public int getThreadCount()
	{
		// The model was built from int arguments and so holds Integer values, which makes this
		// cast succeed.
		return ((Integer)threadSpinner.getValue()).intValue();
	}
	
	/**
	 * Swing children do not follow their parent's enabled flag, so the spinner and label are
	 * switched here too.
	 */
	public void setEnabled( boolean e ) 
	{
		super.setEnabled( e );
		
		threadSpinner.setEnabled(e);
		jLabel1.setEnabled( e );
	}
	

}
